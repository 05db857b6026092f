/*
 * Tags the shared food widget behaviour with the "mine" owner type.
 */
package com.renvinex.calmate.sharingfood;

public final class MySharingFoodWidget extends SharingFoodWidget {

    @Override
    public String getWidgetType() {
        return "mine";
    }
}
