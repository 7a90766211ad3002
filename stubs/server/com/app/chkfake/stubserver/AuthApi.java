/*
 * Stand-in for the app's backend (part of the stub server): sign-in, registration, OTPs,
 * passwords and the user's profile, /wsapi/auth/... and /wsapi/users/....
 */
package com.app.chkfake.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Users are found by email, or by country code and phone number. Every check of a phone number or
 * email sends a new OTP to it (listed in the outbox); an OTP stays valid until the next one to the
 * same address, or until a login, registration or password change uses it.
 * <p>
 * Codes in status_code: 200 done, 204 unknown user or wrong OTP, 401 wrong password, 409 taken by
 * another user or an unsupported country.
 */
class AuthApi {

    private static final String API = "/chkfake/wsapi";

    private final State state;

    AuthApi(State state) {
        this.state = state;
    }

    void register(StubServer server) {
        server.route("POST", API + "/auth/guest", false, this::guest);
        server.route("GET", API + "/auth/check/user", false, this::checkUser);
        server.route("POST", API + "/auth/signin/gplus", false, call -> socialSignIn(call, "gplus"));
        server.route("POST", API + "/auth/signin/fb", false, call -> socialSignIn(call, "fb"));
        server.route("POST", API + "/auth/login", false, this::login);
        server.route("GET", API + "/auth/forgot/password", false, this::forgotPassword);
        server.route("POST", API + "/auth/register", false, this::registerUser);
        server.route("PUT", API + "/users/verify/phone", true, this::verifyPhone);
        server.route("POST", API + "/auth/verify/otp/password", false, this::verifyPasswordOtp);
        server.route("PUT", API + "/auth/password", false, this::resetPassword);
        server.route("GET", API + "/users/check/profile", true, this::checkProfile);
        server.route("PUT", API + "/users/verify/profile", true, this::verifyProfile);
        server.route("GET", API + "/users/otp/password", true, this::passwordOtp);
        server.route("PUT", API + "/users/profile", true, this::updateProfile);
    }

    // ---- sessions

    private void guest(Call call) throws IOException {
        JsonObject body = call.body();
        JsonObject user = state.addUser(Json.of("guest", true, "country_id", Json.str(body, "country_id"),
                "device_id", Json.str(body, "device_id"), "app_instance_id", Json.str(body, "app_instance_id")));
        user.addProperty("token", state.newToken());
        JsonObject reply = StubServer.status(200, "Guest session started");
        reply.addProperty("user_id", Json.str(user, "user_id"));
        reply.addProperty("token", Json.str(user, "token"));
        call.reply(reply);
    }

    /**
     * Sends an OTP to the email or phone number, then answers 200 with is_password_set for a
     * registered user, or 204 for a new one.
     */
    private void checkUser(Call call) throws IOException {
        String email = call.q("email_id");
        String cc = call.q("cc");
        String phone = call.q("phone");
        if (email == null && (phone == null || !knownPhoneCode(cc))) {
            call.reply(StubServer.status(409, email == null && phone == null ? "Enter a phone number or email"
                    : "This country is not supported"));
            return;
        }
        state.sendOtp(email != null ? email : phone, shownAs(email, cc, phone));
        JsonObject user = state.userByAddress(email, cc, phone);
        JsonObject reply = StubServer.status(user == null ? 204 : 200, user == null ? "New user" : "User exists");
        reply.addProperty("is_exist", user == null ? "0" : "1");
        reply.addProperty("is_password_set", user != null && user.has("password") ? 1 : 0);
        call.reply(reply);
    }

    private void login(Call call) throws IOException {
        JsonObject body = call.body();
        String email = Json.str(body, "email_id");
        String phone = Json.str(body, "phone");
        JsonObject user = state.userByAddress(email, Json.str(body, "cc"), phone);
        String password = Json.str(body, "password");
        String otp = Json.str(body, "otp");
        String address = email != null ? email : phone;
        if (user == null) {
            call.reply(StubServer.status(204, "No user with this phone number or email"));
        } else if (password != null) {
            if (!password.equals(Json.str(user, "password"))) {
                call.reply(StubServer.status(401, "Incorrect password"));
                return;
            }
            call.reply(startSession(call, user));
        } else if (state.otpMatches(address, otp)) {
            state.dropOtp(address);
            user.addProperty(email != null ? "is_email_verified" : "is_phone_verified", 1);
            call.reply(startSession(call, user));
        } else {
            call.reply(StubServer.status(204, "Incorrect OTP"));
        }
    }

    /**
     * Registers the email or phone number after its OTP. The guest named by user_id becomes the
     * registered user, keeping its favourites and history.
     */
    private void registerUser(Call call) throws IOException {
        JsonObject body = call.body();
        String email = Json.str(body, "email_id");
        String cc = Json.str(body, "cc");
        String phone = Json.str(body, "phone");
        String address = email != null ? email : phone;
        if (!state.otpMatches(address, Json.str(body, "otp"))) {
            call.reply(StubServer.status(204, "Incorrect OTP"));
            return;
        }
        if (state.userByAddress(email, cc, phone) != null) {
            call.reply(StubServer.status(409, "Already registered, please log in"));
            return;
        }
        state.dropOtp(address);
        JsonObject user = state.user(Json.str(body, "user_id"));
        if (user == null || !isGuest(user)) {
            user = state.addUser(new JsonObject());
        }
        user.addProperty("guest", false);
        user.addProperty("country_id", Json.str(body, "country_id"));
        user.addProperty("device_id", Json.str(body, "device_id"));
        if (email != null) {
            user.addProperty("email_id", email.trim());
            user.addProperty("is_email_verified", 1);
            user.addProperty("registration_medium", "email");
        } else {
            user.addProperty("phone", State.digits(phone));
            user.addProperty("cc", State.digits(cc));
            user.addProperty("is_phone_verified", 1);
            user.addProperty("registration_medium", "phone");
        }
        call.reply(startSession(call, user));
    }

    /**
     * Signs in with a Google or Facebook profile; a profile seen for the first time registers a
     * user (is_social_registered 0), a known one logs in (1).
     */
    private void socialSignIn(Call call, String network) throws IOException {
        JsonObject body = call.body();
        JsonObject profile = Json.obj(body, network);
        String accessToken = "fb".equals(network) ? Json.str(body, "access_token") : Json.str(profile, "access_token");
        String id = Json.str(profile, "id");
        if (profile == null || id == null || accessToken == null) {
            call.reply(StubServer.status(401, "Sign-in was not accepted"));
            return;
        }
        String email = Json.str(profile, "email");
        JsonObject user = state.userBySocial(network + "_id", id);
        if (user == null && email != null) {
            user = state.userByAddress(email, null, null);
        }
        int known = user == null ? 0 : 1;
        if (user == null) {
            JsonObject guest = state.user(Json.str(body, "user_id"));
            user = guest != null && isGuest(guest) ? guest : state.addUser(new JsonObject());
            user.addProperty("guest", false);
            user.addProperty("user_name", Json.str(profile, "name"));
            user.addProperty("country_id", Json.str(body, "country_id"));
            user.addProperty("registration_medium", network);
            if (email != null) {
                user.addProperty("email_id", email);
                user.addProperty("is_email_verified", 1);
            }
        }
        user.addProperty(network + "_id", id);
        JsonObject reply = startSession(call, user);
        reply.addProperty("is_social_registered", known);
        call.reply(reply);
    }

    // ---- passwords

    private void forgotPassword(Call call) throws IOException {
        String login = call.q("phone");
        JsonObject user = state.userByLogin(call.q("cc"), login);
        if (user == null) {
            call.reply(StubServer.status(204, "No user with this phone number or email"));
            return;
        }
        state.sendOtp(login, shownAs(login.contains("@") ? login : null, call.q("cc"), login));
        call.reply(StubServer.status(200, "OTP sent"));
    }

    private void verifyPasswordOtp(Call call) throws IOException {
        JsonObject body = call.body();
        JsonObject user = state.userByLogin(Json.str(body, "cc"), Json.str(body, "phone"));
        if (user == null || !state.otpMatches(Json.str(body, "phone"), Json.str(body, "otp"))) {
            call.reply(StubServer.status(204, "Incorrect OTP"));
            return;
        }
        call.reply(StubServer.status(200, "OTP verified"));
    }

    /**
     * The reset is for the login and the code of the forgot step; its cc is not the user's (the
     * app sends the phone code of one country for every user).
     */
    private void resetPassword(Call call) throws IOException {
        JsonObject body = call.body();
        String phone = Json.str(body, "phone");
        JsonObject user = state.userByLogin(null, phone);
        String password = Json.str(body, "new_password");
        if (user == null || password == null || !state.otpMatches(phone, Json.str(body, "otp"))) {
            call.reply(StubServer.status(204, "Incorrect OTP"));
            return;
        }
        state.dropOtp(phone);
        user.addProperty("password", password);
        call.reply(startSession(call, user));
    }

    private void passwordOtp(Call call) throws IOException {
        JsonObject user = call.user;
        String phone = Json.str(user, "phone");
        String email = Json.str(user, "email_id");
        if (phone == null && email == null) {
            call.reply(StubServer.status(204, "Add a phone number or email first"));
            return;
        }
        state.sendOtp(phone != null ? phone : email, shownAs(phone != null ? null : email, Json.str(user, "cc"), phone));
        call.reply(StubServer.status(200, "OTP sent"));
    }

    // ---- profile

    /**
     * 409 when another user has the email or phone number; else sends it an OTP and answers 200
     * with whether it is already this user's verified one.
     */
    private void checkProfile(Call call) throws IOException {
        String email = call.q("email_id");
        String cc = call.q("cc");
        String phone = call.q("phone");
        if (email == null && phone == null) {
            call.reply(StubServer.status(204, "Enter a phone number or email"));
            return;
        }
        JsonObject owner = state.userByAddress(email, cc, phone);
        if (owner != null && owner != call.user) {
            JsonObject reply = StubServer.status(409, "Already registered with another account");
            reply.addProperty("is_already_registered", 1);
            call.reply(reply);
            return;
        }
        state.sendOtp(email != null ? email : phone, shownAs(email, cc, phone));
        JsonObject reply = StubServer.status(200, "OTP sent");
        reply.addProperty("is_already_registered", 0);
        if (email != null) {
            reply.addProperty("is_email_verified", owner != null ? Json.num(owner, "is_email_verified", 0) : 0);
        } else {
            reply.addProperty("is_phone_verified", owner != null ? Json.num(owner, "is_phone_verified", 0) : 0);
        }
        call.reply(reply);
    }

    /**
     * With a password: sets it after the OTP of /users/otp/password. Else verifies the email or
     * phone number after the OTP of /users/check/profile and puts it on the profile.
     */
    private void verifyProfile(Call call) throws IOException {
        JsonObject body = call.body();
        JsonObject user = call.user;
        String otp = Json.str(body, "otp");
        String password = Json.str(body, "password");
        if (password != null) {
            String address = user.has("phone") ? Json.str(user, "phone") : Json.str(user, "email_id");
            if (!state.otpMatches(address, otp)) {
                call.reply(StubServer.status(204, "Incorrect OTP"));
                return;
            }
            state.dropOtp(address);
            user.addProperty("password", password);
            call.reply(profileReply(user, "Password saved"));
            return;
        }
        String email = Json.str(body, "email_id");
        String cc = Json.str(body, "cc");
        String phone = Json.str(body, "phone");
        if (!state.otpMatches(email != null ? email : phone, otp)) {
            call.reply(StubServer.status(204, "Incorrect OTP"));
            return;
        }
        JsonObject owner = state.userByAddress(email, cc, phone);
        if (owner != null && owner != user) {
            call.reply(StubServer.status(409, "Already registered with another account"));
            return;
        }
        state.dropOtp(email != null ? email : phone);
        if (email != null) {
            user.addProperty("email_id", email.trim());
            user.addProperty("is_email_verified", 1);
        } else {
            user.addProperty("phone", State.digits(phone));
            user.addProperty("cc", State.digits(cc));
            user.addProperty("is_phone_verified", 1);
        }
        call.reply(profileReply(user, "Verified"));
    }

    private void verifyPhone(Call call) throws IOException {
        JsonObject body = call.body();
        String cc = Json.str(body, "cc");
        String phone = Json.str(body, "phone");
        if (!state.otpMatches(phone, Json.str(body, "otp"))) {
            call.reply(StubServer.status(204, "Incorrect OTP"));
            return;
        }
        JsonObject owner = state.userByAddress(null, cc, phone);
        if (owner != null && owner != call.user) {
            call.reply(StubServer.status(409, "Already registered with another account"));
            return;
        }
        state.dropOtp(phone);
        call.user.addProperty("phone", State.digits(phone));
        call.user.addProperty("cc", State.digits(cc));
        call.user.addProperty("is_phone_verified", 1);
        if (body.has("country_id")) {
            call.user.addProperty("country_id", Json.str(body, "country_id"));
        }
        call.reply(sessionReply(call.user));
    }

    private void updateProfile(Call call) throws IOException {
        JsonObject body = call.body();
        String countryId = Json.str(body, "country_id");
        if (countryId != null && state.country(countryId) == null) {
            call.reply(StubServer.status(204, "Unknown country"));
            return;
        }
        for (String key : new String[]{"user_name", "country_id", "gender", "dob"}) {
            if (Json.str(body, key) != null) {
                call.user.addProperty(key, Json.str(body, key));
            }
        }
        call.reply(profileReply(call.user, "Profile saved"));
    }

    // ---- replies

    /**
     * Gives the user a new token (ending any other session), moves the guest's checks named by
     * guest_user_id to the user, and answers with the session.
     */
    private JsonObject startSession(Call call, JsonObject user) {
        user.addProperty("token", state.newToken());
        JsonObject guest = state.user(call.q("guest_user_id"));
        if (guest != null && isGuest(guest) && guest != user) {
            for (JsonObject v : state.verificationList()) {
                if (Json.same(v, "user_id", Json.str(guest, "user_id"))) {
                    v.addProperty("user_id", Json.str(user, "user_id"));
                }
            }
            for (JsonObject report : state.reports()) {
                if (Json.same(report, "user_id", Json.str(guest, "user_id"))) {
                    report.addProperty("user_id", Json.str(user, "user_id"));
                }
            }
        }
        return sessionReply(user);
    }

    private JsonObject sessionReply(JsonObject user) {
        JsonObject reply = StubServer.status(200, "Success");
        reply.addProperty("token", Json.str(user, "token"));
        reply.addProperty("user_id", Long.parseLong(Json.str(user, "user_id")));
        reply.addProperty("is_password_set", user.has("password") ? 1 : 0);
        reply.add("user", userJson(user));
        JsonObject group = Json.obj(user, "user_group_info");
        if (group != null) {
            JsonObject info = group.deepCopy();
            info.addProperty("user_id", Long.parseLong(Json.str(user, "user_id")));
            info.addProperty("user_name", Json.str(user, "user_name"));
            reply.add("user_group_info", info);
        }
        return reply;
    }

    private JsonObject profileReply(JsonObject user, String message) {
        JsonObject reply = StubServer.status(200, message);
        reply.add("user", userJson(user));
        return reply;
    }

    /**
     * The "user" object as LoginResponse and EditProfileResponse read it. The password is never
     * sent back.
     */
    private JsonObject userJson(JsonObject user) {
        JsonObject country = state.country(Json.str(user, "country_id"));
        JsonObject language = state.seedFind("app_languages", "id", Json.str(user, "lang_id"));
        String phone = State.digits(Json.str(user, "phone"));
        String cc = State.digits(Json.str(user, "cc"));
        return Json.of("user_id", Json.str(user, "user_id"),
                "user_name", Json.str(user, "user_name"),
                "email_id", Json.str(user, "email_id"),
                "phone_number", phone.isEmpty() ? null : Long.valueOf(phone),
                "country_code", cc.isEmpty() ? null : Integer.valueOf(cc),
                "country_id", Json.str(user, "country_id"),
                "countryName", country == null ? null : Json.str(country, "country_name"),
                "dob", Json.str(user, "dob"),
                "gender", Json.str(user, "gender"),
                "is_email_verified", Json.num(user, "is_email_verified", 0),
                "is_phone_verified", Json.num(user, "is_phone_verified", 0),
                "is_password_set", user.has("password") ? 1 : 0,
                "registration_medium", Json.str(user, "registration_medium"),
                "guestUser", isGuest(user) ? "1" : "0",
                "lang_id", language == null ? null : Json.num(language, "id", 0),
                "lang_code", language == null ? null : Json.str(language, "lang_code"),
                "lang_local_name", language == null ? null : Json.str(language, "lang_local_name"),
                "lang_eng_name", language == null ? null : Json.str(language, "lang_eng_name"));
    }

    private boolean knownPhoneCode(String cc) {
        for (JsonObject country : state.seedList("countries")) {
            if (State.digits(cc).equals(State.digits(Json.str(country, "phone_code")))
                    && Json.num(country, "is_active", 1) == 1) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGuest(JsonObject user) {
        return user.has("guest") && user.get("guest").getAsBoolean();
    }

    private static String shownAs(String email, String cc, String phone) {
        return email != null ? email : "+" + State.digits(cc) + " " + State.digits(phone);
    }
}
