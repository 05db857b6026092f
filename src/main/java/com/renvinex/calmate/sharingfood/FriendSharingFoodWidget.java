/*
 * Tags the shared food widget behaviour with the "friend" owner type.
 */
package com.renvinex.calmate.sharingfood;

public final class FriendSharingFoodWidget extends SharingFoodWidget {

    @Override
    public String getWidgetType() {
        return "friend";
    }
}
