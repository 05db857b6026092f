/*
 * Validates food-sharing payloads and the API base, turns server JSON into the flat snapshot
 * objects the widgets draw, and formats calorie values. Every problem is raised as a Failure
 * carrying a domain, a numeric code and the offending field, which callers use to log, judge
 * retryability or build a work result. The typed getters and parseDecimal underpin
 * validateWidgetPayload, and today fixes the calendar day, in the Asia/Shanghai zone, that
 * payloads must match.
 */
package com.renvinex.calmate.sharingfood;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class SharingFoodData {

    private static final ZoneId SHANGHAI_ZONE = ZoneId.of("Asia/Shanghai");

    /**
     * The message holds only the domain, code and field, such as SharingFood.parse:2
     * field=food_calories.
     */
    public static final class Failure extends Exception {

        public final String domain;

        public final int code;

        public final String field;

        public Failure(String domain, int code, String field, Throwable cause) {
            super(domain + ":" + code + " field=" + field, cause);
            this.domain = domain;
            this.code = code;
            this.field = field;
        }

        /**
         * && binds tighter than ||, so any transport failure is retryable whatever its code, while
         * a .http failure is retryable only for 429 or 500 and above (a .http 404 is not).
         */
        public boolean retryable() {
            return this.domain.equals("SharingFood.transport")
                || this.domain.endsWith(".http")
                    && (this.code == 429 || this.code >= 500);
        }
    }

    /**
     * ISO yyyy-MM-dd date in Asia/Shanghai regardless of the device zone; payload dates are
     * compared to it as strings.
     */
    public static String today() {
        return LocalDate.now(SHANGHAI_ZONE).toString();
    }

    // Plain http bases are upgraded to https; the result always ends with a single slash.
    public static String normalizeApiBase(String apiBase) throws Failure {
        try {
            URI uri = new URI(apiBase == null ? "" : apiBase);
            String scheme = uri.getScheme();
            boolean secure = "https".equalsIgnoreCase(scheme);
            boolean plainHttp = "http".equalsIgnoreCase(scheme);
            // Only absolute http or https URIs with a host and no user info, query or fragment
            // pass; null is parsed as an empty URI and fails here as configuration code 1.
            if ((!secure && !plainHttp) || uri.getHost() == null || uri.getUserInfo() != null
                    || uri.getQuery() != null || uri.getFragment() != null) {
                throw new Failure("SharingFood.configuration", 1, "apiBase", null);
            }
            // An http base becomes https while keeping host, port and raw path; an explicit :80 is
            // dropped, but other ports such as 8080 stay.
            if (plainHttp) {
                String authority = uri.getRawAuthority();
                if (uri.getPort() == 80) {
                    authority = authority.replaceFirst(":80$", "");
                }
                apiBase = "https://" + authority + uri.getRawPath();
            }
            // Trailing slashes collapse to exactly one, whether the path ended in several slashes
            // or none.
            return apiBase.replaceAll("/+$", "") + "/";
        } catch (URISyntaxException exception) {
            // The cause keeps the parse reason, index and stack trace, but its input text is
            // replaced with <redacted>, so the base string does not reach the Failure.
            URISyntaxException redacted =
                new URISyntaxException("<redacted>", exception.getReason(), exception.getIndex());
            redacted.setStackTrace(exception.getStackTrace());
            throw new Failure("SharingFood.configuration", 1, "apiBase", redacted);
        }
    }

    public static boolean isValidOwner(String owner) {
        return "mine".equals(owner)
            || "friend".equals(owner);
    }

    /**
     * Rejects payloads that are not dated today, whose state is not record, empty or hidden, that
     * lack a user object with a string avatar, or whose food_calories is non-numeric. Calories are
     * stored as a plain decimal string and a missing nickname as empty.
     */
    public static JSONObject validateWidgetPayload(JSONObject response) throws Failure {
        String date = getString(response, "date", "widget");
        if (!today().equals(date)) {
            throw new Failure("SharingFood.date", 1, "widget.date", null);
        }
        String state = getString(response, "state", "widget");
        if (!Arrays.asList("record", "empty", "hidden").contains(state)) {
            throw new Failure("SharingFood.state", 1, "widget.state", null);
        }
        JSONObject user = getObject(response, "user", "widget");
        String avatarUrl = getString(user, "avatar", "widget.user");
        BigDecimal food =
            parseDecimal(response.opt("food_calories"), "widget.food_calories");
        try {
            JSONObject snapshot = new JSONObject()
                                      .put("status", state)
                                      .put("date", date)
                                      .put("avatar_url", avatarUrl)
                                      .put("food_calories", food.toPlainString())
                                      .put("nickname", user.optString("nickname", ""));
            // Only the record state requires latest_record; its meal_type must be a JSON number
            // and is truncated to int, so 2.9 becomes 2.
            if ("record".equals(state)) {
                JSONObject record = getObject(response, "latest_record", "widget");
                Number mealType = (Number) getTyped(
                    record, "meal_type", Number.class, "widget.latest_record");
                JSONObject latest =
                    new JSONObject()
                        .put("name", getString(record, "name", "widget.latest_record"))
                        .put("calories",
                            parseDecimal(record.opt("calories"), "widget.latest_record.calories")
                                .toPlainString())
                        .put("meal_type", mealType.intValue())
                        .put("sticker_url", getString(record, "sticker_url", "widget.latest_record"))
                        .put("image_url", getString(record, "image_url", "widget.latest_record"));
                snapshot.put("latest_record", latest);
            }
            return snapshot;
        } catch (JSONException exception) {
            throw new Failure("SharingFood.parse", 3, "snapshot", exception);
        }
    }

    /**
     * A zero total makes drawPanel show any status other than record, failed, loggedOut or unbound
     * as an empty panel.
     */
    public static JSONObject createEmptySnapshot(String status) throws Failure {
        try {
            return new JSONObject()
                .put("status", status)
                .put("date", today())
                .put("food_calories", "0");
        } catch (JSONException exception) {
            throw new Failure("SharingFood.store", 1, "blank", exception);
        }
    }

    /**
     * Negatives clamp to 0, then HALF_UP rounding is applied at 3, 2 and 1 decimals in turn, so
     * 1.2449 becomes 1.245, then 1.25, then 1.3; 12.0 prints as 12.
     */
    public static String formatCalories(Object value) throws Failure {
        BigDecimal decimal =
            parseDecimal(value, "latest_record.calories").max(BigDecimal.ZERO);
        for (int scale = 3; scale >= 1; scale--) {
            decimal = decimal.setScale(scale, RoundingMode.HALF_UP);
        }
        return decimal.stripTrailingZeros().toPlainString();
    }

    /**
     * Rounds up to whole kcal with negatives clamped to 0: 12.1 gives 13 and -5 gives 0.
     */
    public static String formatFoodCalories(Object value) throws Failure {
        return parseDecimal(value, "food_calories")
            .max(BigDecimal.ZERO)
            .setScale(0, RoundingMode.CEILING)
            .toPlainString();
    }

    public static JSONObject getObject(JSONObject object, String key, String domain) throws Failure {
        return (JSONObject) getTyped(object, key, JSONObject.class, domain);
    }

    public static String getString(JSONObject object, String key, String domain) throws Failure {
        return (String) getTyped(object, key, String.class, domain);
    }

    public static boolean getBoolean(JSONObject object, String key, String domain) throws Failure {
        return (Boolean) getTyped(object, key, Boolean.class, domain);
    }

    /**
     * opt returns null for a missing key and isInstance(null) is false, so absent and mistyped
     * values both fail with field domain.key, such as widget.user.avatar.
     */
    public static Object getTyped(JSONObject object, String key, Class<?> type, String domain)
            throws Failure {
        Object value = object.opt(key);
        if (!type.isInstance(value)) {
            throw new Failure("SharingFood.parse", 1, domain + "." + key, null);
        }
        return value;
    }

    /**
     * Only String and Number inputs pass. Conversion goes through toString, so "1e3" and 1000 both
     * parse, while text BigDecimal rejects fails as code 2.
     */
    public static BigDecimal parseDecimal(Object value, String field) throws Failure {
        if (!(value instanceof String) && !(value instanceof Number)) {
            throw new Failure("SharingFood.parse", 2, field, null);
        }
        try {
            return new BigDecimal(value.toString());
        } catch (NumberFormatException exception) {
            throw new Failure("SharingFood.parse", 2, field, exception);
        }
    }
}
