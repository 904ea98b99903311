// Stands in for the company's dispatch server (the passenger API that PlexussService calls): a
// small in-memory server on the JDK's HTTP server, bound to 127.0.0.1, for the tests and the start.
package dispatch;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers every POST path of the passenger API with JSON computed from the request, keeping users,
 * SMS codes, trips, cards, charges, feedback and avatars in memory. Codes: 1 success, 1000
 * authentication failed, 1004 rate limited, 2001 phone taken, 2002 wrong verification code, 2003
 * invalid phone, 3001 card refused, 4000 bad request, 4004 unknown trip, 4005 trip no longer
 * cancelable. Requests without an access token are anonymous and only allowed for app/start and
 * profile/login. The public methods of the last region let runs and tests read what was sent and
 * move trips along.
 */
public class DispatchServer {
    public static final int MAX_LOGINS_PER_MINUTE = 5;
    /** The fleet parks around this point (midtown Manhattan); app/update answers drivers within NEAR_MILES. */
    public static final double FLEET_LAT = 40.7580, FLEET_LON = -73.9855, NEAR_MILES = 5;
    private static final String API = "/api/v2/psg/";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC);

    private final Gson mGson = new Gson();
    private final Random mRandom = new Random();
    private final List<User> mUsers = new ArrayList<>();
    private final Map<String, Trip> mTrips = new LinkedHashMap<>();
    private final List<JsonObject> mFleet = new ArrayList<>(), mVehicleTypes = new ArrayList<>(), mFeedback = new ArrayList<>();
    private final Map<String, JsonObject> mCustomers = new HashMap<>(), mCharges = new HashMap<>();
    private final Map<String, byte[]> mAvatars = new HashMap<>();
    private final Map<String, String> mSms = new HashMap<>();
    private final Map<String, List<Long>> mLogins = new HashMap<>();
    private final JsonObject mSettingOverrides = new JsonObject();
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mBaseUrl;
    private long mSeq, mLastServerTime;

    public DispatchServer() {
        addVehicleType(1, "Sedan", 3.0, 2.0);
        addVehicleType(2, "SUV", 5.0, 3.0);
        addVehicleType(3, "Van", 6.0, 3.5);
        String[][] fleet = {{"John Carter", "Toyota", "Camry", "White", "Midtown Cabs", "B02411"},
                {"Maria Lopez", "Honda", "Accord", "Black", "Midtown Cabs", "B02411"},
                {"Ahmed Khan", "Chevrolet", "Suburban", "Silver", "Hudson Car Service", "B03127"},
                {"Li Wei", "Ford", "Transit", "Blue", "Hudson Car Service", "B03127"}};
        // Up to two miles from FLEET_LAT/LON; the last two drive the SUV and the van.
        for (int i = 0; i < fleet.length; i++)
            mFleet.add(obj("id", "D" + (i + 1), "local_id", "L-" + (i + 1), "company_name", fleet[i][4], "company_baseLic", fleet[i][5],
                    "name", fleet[i][0], "phone", "+121255501" + (i + 10),
                    "vehicle_plate", "NYC-" + (4821 + 1117 * i), "vehicle_name", fleet[i][1] + " " + fleet[i][2],
                    "vehicle_color", fleet[i][3], "vehicle_model", fleet[i][2], "vehicle_type_id", Math.max(1, i),
                    "lat", FLEET_LAT + (i % 2 == 0 ? 0.004 : -0.007) * (i + 1), "lon", FLEET_LON + (i < 2 ? 0.004 : -0.005) * (i + 1)));
    }

    //region Life cycle

    /** Starts on an ephemeral port of 127.0.0.1 and returns the base URL, ending with '/'. */
    public synchronized String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor = Executors.newCachedThreadPool());
        mServer.start();
        return mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (mServer != null) mServer.stop(0);
        if (mExecutor != null) mExecutor.shutdownNow();
        mServer = null;
    }

    /** GET /avatars/name serves an uploaded avatar; POST /api/v2/psg/... is the API. */
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes(), out = null;
            String type = "application/json; charset=utf-8";
            if (method.equals("GET") && path.startsWith("/avatars/")) {
                out = getAvatar(path.substring("/avatars/".length()));
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (method.equals("POST") && path.startsWith(API)) {
                synchronized (this) {
                    out = mGson.toJson(dispatch(path.substring(API.length()), ex.getRequestHeaders(), body)).getBytes(UTF_8);
                }
            }
            send(ex, out == null ? 404 : 200, out, type);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, null, "text/plain");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
        if (bytes != null) try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    //endregion

    //region API

    /** Checks the access_token / user_id headers, then routes by the path after /api/v2/psg/. */
    private JsonObject dispatch(String op, Headers headers, byte[] body) {
        String token = headers.getFirst("access_token"), userId = headers.getFirst("user_id");
        User u = null;
        if (token != null || userId != null) {
            u = findUser(x -> x.token.equals(token) && (userId == null || userId.equals(String.valueOf(x.id))));
            // The splash needs the settings even when the stored user is no longer known.
            if (u == null) return op.equals("app/start") ? obj("code", 1000, "settings", settings()) : code(1000);
        } else if (!op.equals("app/start") && !op.equals("profile/login")) {
            return code(1000);
        }
        if (op.equals("profile/upload-avatar")) return uploadAvatar(u, body);
        JsonObject req = body.length == 0 ? null : mGson.fromJson(new String(body, UTF_8), JsonObject.class);
        if (req == null) req = new JsonObject();
        switch (op) {
            case "app/start": return obj("code", 1, "settings", settings(), "user", u == null ? null : u.toJson(false));
            case "app/update": return appUpdate(req);
            case "profile/login": return login(req);
            case "profile/update": return profileUpdate(u, req);
            case "trip/estimate": return estimate(req);
            case "trip/create": return createTrip(u, req);
            case "trip/details":
            case "trip/cancel":
            case "trip/complete": return tripCall(op, u, req);
            case "payment/createCustomer": return createCustomer(u, req);
            case "payment/createCharge":
            case "payment/captureCharge": return charge(op, u, req);
            case "feedback/create": {
                req.addProperty("user_id", u.id);
                mFeedback.add(req);
                return code(1);
            }
            default: return code(4000);
        }
    }

    private JsonObject settings() {
        JsonArray types = new JsonArray();
        for (JsonObject t : mVehicleTypes) types.add(t.deepCopy());
        String avatars = mBaseUrl + "avatars/";
        JsonObject s = obj("vehicle_types", types, "cc_disabled", false, "cash_disabled", false, "book_later_disabled", false,
                "stripe_publishable_key", "pk_test_standin", "currency_code", "USD", "currency_symbol", "$",
                "currency_max_fraction_digits", 2, "currency_min_fraction_digits", 2, "number_thousands_separator", ",",
                "number_fraction_separator", ".", "miles_per_hour", 20.0, "cc_fee_percent", 3.0, "cc_auth_percent", 20.0,
                "drv_avatar_base_url", avatars, "psg_avatar_base_url", avatars, "vehicle_thumbnail_base_url", avatars,
                "google_login_server_client_id", "standin-google-client-id", "sp_phone", "+18005550100",
                "track_trip_timer_millis", 3000, "track_trip_timeout_millis", 60000, "app_update_timer_millis", 5000,
                "region_code_by_ip", "US", "can_login_by_google", false, "can_login_by_facebook", false,
                "sms_origin", "+15550000000", "is_all", true);
        for (Map.Entry<String, JsonElement> e : mSettingOverrides.entrySet()) s.add(e.getKey(), e.getValue());
        return s;
    }

    /** The fleet's drivers within NEAR_MILES of device_lat/lon, of the asked vehicle type if any. */
    private JsonObject appUpdate(JsonObject req) {
        Double lat = dbl(req, "device_lat"), lon = dbl(req, "device_lon"), type = dbl(req, "vehicle_type_id");
        JsonArray drivers = new JsonArray();
        for (JsonObject d : mFleet)
            if (lat != null && lon != null && milesTo(d, lat, lon) <= NEAR_MILES && (type == null || type.equals(dbl(d, "vehicle_type_id"))))
                drivers.add(d.deepCopy());
        return obj("code", 1, "drivers", drivers, "settings", settings());
    }

    /** Phone login sends a code by SMS; a Google id token or Facebook access token signs in at once. */
    private JsonObject login(JsonObject req) {
        String google = str(req, "google_id_token"), facebook = str(req, "facebook_access_token");
        if (!empty(google) || !empty(facebook)) {
            String key = !empty(google) ? "google:" + google : "facebook:" + facebook;
            User u = findUser(x -> key.equals(x.social));
            if (u == null) (u = newUser()).social = key;
            return obj("code", 1, "user", u.toJson(false));
        }
        String dial = orElse(str(req, "phone_dial_code"), "+1"), nat = digits(str(req, "phone_national"));
        String region = str(req, "phone_region_code");
        if (!validPhone(dial, nat)) return code(2003);
        if (rateLimited(dial + nat)) return code(1004);
        User u = findUser(x -> dial.equals(x.dial) && nat.equals(x.national));
        if (u == null) {
            u = newUser();
            u.dial = dial;
            u.national = nat;
            u.region = region;
        }
        sendCode(u, dial, nat, region);
        return obj("code", 1, "user", u.toJson(true));
    }

    /**
     * A code answers the pending phone; a new phone (or one still pending) gets a code and must be
     * verified; name and email change when sent; a push token is kept.
     */
    private JsonObject profileUpdate(User u, JsonObject req) {
        String code = str(req, "phone_verify_code"), nat = digits(str(req, "phone_national"));
        String dial = orElse(str(req, "phone_dial_code"), orElse(u.dial, "+1"));
        boolean verify = false;
        if (!empty(code)) {
            if (u.code == null || !u.code.equals(code.trim())) return code(2002);
            if (phoneTaken(u, u.pDial, u.pNational)) return code(2001);
            u.dial = u.pDial;
            u.national = u.pNational;
            u.region = u.pRegion;
            u.code = null;
        } else if (!nat.isEmpty() && (u.code != null || !nat.equals(u.national) || !dial.equals(u.dial))) {
            if (!validPhone(dial, nat)) return code(2003);
            if (phoneTaken(u, dial, nat)) return code(2001);
            if (rateLimited(dial + nat)) return code(1004);
            sendCode(u, dial, nat, str(req, "phone_region_code"));
            verify = true;
        }
        if (str(req, "name") != null) u.name = str(req, "name");
        if (str(req, "email") != null) u.email = str(req, "email");
        if (!empty(str(req, "device_push_token"))) u.pushToken = str(req, "device_push_token");
        return obj("code", 1, "user", u.toJson(verify));
    }

    /** Keeps the part named "avatar" of a multipart body as the user's avatar. */
    private JsonObject uploadAvatar(User u, byte[] body) {
        String s = "\r\n" + new String(body, ISO_8859_1);
        int eol = s.indexOf("\r\n", 2);
        for (String part : eol < 0 ? new String[0] : s.split(Pattern.quote(s.substring(0, eol)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.substring(0, h).contains("name=\"avatar\"")) continue;
            Matcher m = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(part.substring(0, h));
            u.avatar = "psg-" + u.id + "-" + (++mSeq) + (m.find() && m.group(1) != null ? m.group(1).toLowerCase() : ".png");
            mAvatars.put(u.avatar, part.substring(h + 4).getBytes(ISO_8859_1));
            return obj("code", 1, "user", u.toJson(false));
        }
        return code(4000);
    }

    /** Great-circle miles times per_mile plus base_fare, in cents, for each asked (or every) type. */
    private JsonObject estimate(JsonObject req) {
        Double fLat = dbl(req, "from_lat"), fLon = dbl(req, "from_lon"), tLat = dbl(req, "to_lat"), tLon = dbl(req, "to_lon");
        if (fLat == null || fLon == null || tLat == null || tLon == null) return code(4000);
        double distance = miles(fLat, fLon, tLat, tLon);
        Set<Integer> asked = null;
        if (req.has("vehicle_type_ids") && req.get("vehicle_type_ids").isJsonArray()) {
            asked = new HashSet<>();
            for (JsonElement e : req.getAsJsonArray("vehicle_type_ids")) asked.add(e.getAsInt());
        }
        JsonArray results = new JsonArray();
        for (JsonObject t : mVehicleTypes)
            if (asked == null || asked.contains(t.get("id").getAsInt()))
                results.add(obj("vehicle_type_id", t.get("id"),
                        "price", Math.round((dbl(t, "base_fare") + distance * dbl(t, "per_mile")) * 100) / 100.0));
        return obj("code", 1, "results", results);
    }

    private JsonObject createTrip(User u, JsonObject req) {
        Trip t = new Trip();
        t.userId = u.id;
        long n = ++mSeq;
        String now = ISO.format(Instant.now()), departure = str(req, "departure_at");
        t.json = obj("id", "T" + (1000 + n), "call_no", 5000 + n, "status", 1, "cancelable", true, "created_at", now,
                "departure_at", departure == null ? now : ISO.format(OffsetDateTime.parse(departure)));
        for (String k : new String[]{"from_address", "to_address", "from_lat", "from_lon", "to_lat", "to_lon", "vehicle_type_id",
                "estimate_price", "payment_method", "payment_customer_id"})
            if (req.has(k)) t.json.add(k, req.get(k));
        mTrips.put(str(t.json, "id"), t);
        return answerTrip(t);
    }

    /** trip/details (with the assigned driver), trip/cancel and trip/complete on one of the user's trips. */
    private JsonObject tripCall(String op, User u, JsonObject req) {
        Trip t = mTrips.get(orElse(str(req, "id"), ""));
        if (t == null || t.userId != u.id) return code(4004);
        if (op.equals("trip/complete")) {
            if (req.has("rate")) t.json.add("rate", req.get("rate"));
            if (req.has("comment")) t.json.add("comment", req.get("comment"));
            return code(1);
        }
        if (op.equals("trip/cancel")) {
            if (!t.json.get("cancelable").getAsBoolean()) return code(4005);
            setTripStatus(str(t.json, "id"), 12);
        }
        JsonObject a = answerTrip(t);
        if (op.equals("trip/details")) {
            JsonArray drivers = new JsonArray();
            if (t.driver != null) drivers.add(t.driver.deepCopy());
            a.add("drivers", drivers);
        }
        return a;
    }

    /** Accepts a card that passes the Luhn check and has not expired; its brand comes from the prefix. */
    private JsonObject createCustomer(User u, JsonObject req) {
        String number = digits(str(req, "card_number")), cvc = orElse(str(req, "card_cvc"), "");
        Double month = dbl(req, "card_exp_month"), year = dbl(req, "card_exp_year");
        if (!luhn(number) || month == null || year == null || month < 1 || month > 12 || !cvc.matches("\\d{0,4}")) return code(3001);
        int y = year.intValue() < 100 ? 2000 + year.intValue() : year.intValue();
        if (YearMonth.of(y, month.intValue()).isBefore(YearMonth.now())) return code(3001);
        JsonObject card = obj("code", 1, "customer_id", "cus_" + (++mSeq), "brand", brand(number),
                "last4", number.substring(number.length() - 4), "exp_month", month.intValue(), "exp_year", y);
        JsonObject stored = card.deepCopy();
        stored.addProperty("user_id", u.id);
        mCustomers.put(str(card, "customer_id"), stored);
        return card;
    }

    /**
     * createCharge puts an amount on one of the user's customers; captureCharge captures it, and a
     * known trip of the charge then shows it as paid with that card.
     */
    private JsonObject charge(String op, User u, JsonObject req) {
        JsonObject charge = op.endsWith("createCharge") ? req : mCharges.get(orElse(str(req, "charge_id"), ""));
        JsonObject customer = charge == null ? null : mCustomers.get(orElse(str(charge, "customer_id"), ""));
        Double amount = charge == null ? null : dbl(charge, "amount");
        if (customer == null || customer.get("user_id").getAsLong() != u.id || amount == null || amount <= 0) return code(3001);
        if (charge == req) {
            charge.addProperty("charge_id", "ch_" + (++mSeq));
            mCharges.put(str(charge, "charge_id"), charge);
            return obj("code", 1, "charge_id", str(charge, "charge_id"));
        }
        charge.addProperty("captured", true);
        Trip t = mTrips.get(orElse(str(charge, "trip_id"), ""));
        if (t != null) {
            t.json.addProperty("paid_amount", amount);
            t.json.add("paid_cc_last4", customer.get("last4"));
            t.json.add("paid_cc_brand", customer.get("brand"));
        }
        return obj("code", 1, "amount", amount);
    }

    //endregion

    //region Java calls for runs and tests

    /** The last SMS text sent to a national number, e.g. "Your verification code is 123456", or null. */
    public synchronized String lastSms(String phoneNational) {
        return mSms.get(digits(phoneNational));
    }

    /** The 6-digit code of the last SMS sent to a national number, or null. */
    public synchronized String lastSmsCode(String phoneNational) {
        String sms = lastSms(phoneNational);
        return sms == null ? null : sms.substring(sms.length() - 6);
    }

    /**
     * Assigns the fleet's driver nearest to the pickup (status 4) and returns its id; a driver
     * farther than NEAR_MILES first drives up to the pickup. Null for an unknown trip.
     */
    public synchronized String assignNearestDriver(String tripId) {
        Trip t = mTrips.get(tripId);
        if (t == null) return null;
        Double lat = dbl(t.json, "from_lat"), lon = dbl(t.json, "from_lon");
        JsonObject best = mFleet.get(0);
        if (lat != null && lon != null) {
            for (JsonObject d : mFleet)
                if (milesTo(d, lat, lon) < milesTo(best, lat, lon)) best = d;
            if (milesTo(best, lat, lon) > NEAR_MILES) {
                best.addProperty("lat", lat + 0.005);
                best.addProperty("lon", lon + 0.005);
            }
        }
        t.driver = best;
        setTripStatus(tripId, 4);
        return str(best, "id");
    }

    /** Sets a trip's status; it stays cancelable while finding a driver or before the pickup (0-5, 13). */
    public synchronized void setTripStatus(String tripId, int status) {
        Trip t = mTrips.get(tripId);
        if (t == null) return;
        t.json.addProperty("status", status);
        t.json.addProperty("cancelable", status <= 5 || status == 13);
    }

    /** Sets what a finished trip reports: its price and what was paid (fee percent on a 0-100 scale). */
    public synchronized void setTripPayment(String tripId, Double price, Double paidAmount, Double paidFee, Double paidFeePercent,
                                            String ccLast4, String ccBrand) {
        Trip t = mTrips.get(tripId);
        if (t == null) return;
        for (Map.Entry<String, JsonElement> e : obj("price", price, "paid_amount", paidAmount, "paid_fee", paidFee,
                "paid_fee_percent", paidFeePercent, "paid_cc_last4", ccLast4, "paid_cc_brand", ccBrand).entrySet())
            t.json.add(e.getKey(), e.getValue());
    }

    /** A copy of the trip as the API answers it (plus payment_method and payment_customer_id), or null. */
    public synchronized JsonObject getTrip(String tripId) {
        Trip t = mTrips.get(tripId);
        return t == null ? null : t.json.deepCopy();
    }

    public synchronized void setLoginOptions(boolean google, boolean facebook) {
        setSetting("can_login_by_google", google);
        setSetting("can_login_by_facebook", facebook);
    }

    /** Overrides one settings key in later answers (e.g. "cash_disabled", true); null sends no value. */
    public synchronized void setSetting(String key, Object value) {
        mSettingOverrides.add(key, mGson.toJsonTree(value));
    }

    /** Removes every vehicle type, e.g. to answer app/start with none. */
    public synchronized void clearVehicleTypes() {
        mVehicleTypes.clear();
    }

    public synchronized void addVehicleType(int id, String name, double baseFare, double perMile) {
        mVehicleTypes.add(obj("id", id, "name", name, "base_fare", baseFare, "per_mile", perMile));
    }

    /** A user as the API answers it, plus the stored device_push_token; null when unknown. */
    public synchronized JsonObject getUser(long userId) {
        User u = findUser(x -> x.id == userId);
        JsonObject j = u == null ? null : u.toJson(false);
        if (j != null) j.addProperty("device_push_token", u.pushToken);
        return j;
    }

    public synchronized String getPushToken(long userId) {
        User u = findUser(x -> x.id == userId);
        return u == null ? null : u.pushToken;
    }

    /** Copies of the feedback bodies received (text, trip, driver) with the sender's user_id. */
    public synchronized List<JsonObject> getFeedback() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : mFeedback) list.add(f.deepCopy());
        return list;
    }

    /** The bytes of an uploaded avatar by its name (UserResponse.avatar), or null. */
    public synchronized byte[] getAvatar(String name) {
        return mAvatars.get(name);
    }

    //endregion

    //region Helpers

    private User newUser() {
        User u = new User();
        u.id = 101 + mUsers.size();
        u.token = UUID.randomUUID().toString();
        mUsers.add(u);
        return u;
    }

    private User findUser(Predicate<User> test) {
        for (User u : mUsers) if (test.test(u)) return u;
        return null;
    }

    private boolean phoneTaken(User self, String dial, String nat) {
        return findUser(x -> x != self && nat.equals(x.national) && dial.equals(x.dial)) != null;
    }

    /** "Sends" a new 6-digit code by SMS: kept per national number and logged. */
    private void sendCode(User u, String dial, String nat, String region) {
        u.code = String.format("%06d", mRandom.nextInt(1000000));
        u.pDial = dial;
        u.pNational = nat;
        u.pRegion = region;
        mSms.put(nat, "Your verification code is " + u.code);
        System.out.println("[dispatch] SMS to " + dial + " " + nat + ": " + mSms.get(nat));
    }

    /** More than MAX_LOGINS_PER_MINUTE codes asked for one phone within a minute. */
    private boolean rateLimited(String phone) {
        long now = System.currentTimeMillis();
        List<Long> times = mLogins.computeIfAbsent(phone, k -> new ArrayList<>());
        times.removeIf(time -> time < now - 60000);
        times.add(now);
        return times.size() > MAX_LOGINS_PER_MINUTE;
    }

    /** The trip with a server_time that grows with every answer, so the app never sees two equal. */
    private JsonObject answerTrip(Trip t) {
        mLastServerTime = Math.max(System.currentTimeMillis(), mLastServerTime + 1);
        return obj("code", 1, "trip", t.json.deepCopy(), "server_time", ISO.format(Instant.ofEpochMilli(mLastServerTime)));
    }

    /** A JSON object from key, value pairs; null values are left out of the answer. */
    private JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], mGson.toJsonTree(pairs[i + 1]));
        return o;
    }

    private JsonObject code(int code) {
        return obj("code", code);
    }

    private static boolean validPhone(String dial, String nat) {
        return "+1".equals(dial) ? nat.length() == 10 : nat.length() >= 4 && nat.length() <= 15;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        return number.length() >= 12 && number.length() <= 19 && sum % 10 == 0;
    }

    private static String brand(String n) {
        int two = Integer.parseInt(n.substring(0, 2)), three = Integer.parseInt(n.substring(0, 3)), four = Integer.parseInt(n.substring(0, 4));
        if (n.startsWith("4")) return "Visa";
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return "MasterCard";
        if (two == 34 || two == 37) return "American Express";
        if (four == 6011 || two == 65) return "Discover";
        if (two == 35) return "JCB";
        if (two == 36 || two == 38 || (three >= 300 && three <= 305)) return "Diners Club";
        return "Unknown";
    }

    private static double milesTo(JsonObject driver, double lat, double lon) {
        return miles(lat, lon, dbl(driver, "lat"), dbl(driver, "lon"));
    }

    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsDouble();
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String orElse(String s, String other) {
        return empty(s) ? other : s;
    }

    //endregion

    /** A rider; the p* fields hold the phone waiting for its SMS code. */
    private static class User {
        long id;
        String token, name, email, avatar, dial, region, national, pushToken, social, code, pDial, pRegion, pNational;

        /** While a code is asked for, the phone shown is the one the code went to. */
        JsonObject toJson(boolean verify) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", name);
            o.addProperty("email", email);
            o.addProperty("avatar", avatar);
            o.addProperty("access_token", token);
            o.addProperty("phone_dial_code", verify ? pDial : dial);
            o.addProperty("phone_region_code", verify ? pRegion : region);
            o.addProperty("phone_national", verify ? pNational : national);
            o.addProperty("phone_verify_required", verify);
            return o;
        }
    }

    /** A trip kept as the JSON the API answers, with its owner and driver. */
    private static class Trip {
        JsonObject json;
        long userId;
        JsonObject driver;
    }
}
