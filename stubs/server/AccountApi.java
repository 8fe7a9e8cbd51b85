// Stand-in for the app's server, used by the start and the tests: log-in, registration, the
// account and its settings, and the common texts (rules, help, countries).
package server;

import static server.Json.obj;
import static server.StandInServer.on;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import server.Json.Obj;
import server.StandInServer.Call;
import server.StandInServer.Fail;

final class AccountApi {
	static Store s() {
		return StandInServer.store;
	}

	static void register() {
		on(c -> login(c), "Authorization/login");
		on(c -> facebookLogin(c.req("accessToken")), "Authorization/loginViaFacebook");
		on(c -> registration(c, false), "Registration/register");
		on(c -> registration(c, true), "Registration/registerViaTelephone");
		on(c -> registerViaFacebook(c), "Registration/registerViaFacebook");
		on(c -> {
			s().code(known(c.req("telephone")).s("telephone"));
			return true;
		}, "Authorization/sendActivationCode", "Authorization/sendResetPasswordCode");
		on(c -> key(c), "Authorization/confirmActivationCode", "Authorization/confirmResetPasswordCode");
		on(c -> {
			Obj u = s().userByLogin(c.req("email"));
			if (u == null) {
				return false;
			}
			return keyTo(u, u.s("email")) != null;
		}, "Authorization/sendActivationLink");
		on(c -> {
			Obj u = known(c.req("email"));
			if (!u.b("_active")) {
				throw new Fail(StandInServer.NOT_ACTIVATED, "Your account has not been activated yet.");
			}
			keyTo(u, u.s("email"));
			return true;
		}, "Authorization/sendResetPasswordLink");
		on(c -> activate(c), "Registration/activate", "Authorization/resetPassword");

		on(c -> {
			Obj u = c.user();
			if (c.s("id") != null && c.s("state") != null) {
				s().get("promotions", c.id());
				u.<Long>a("_likedPromotions").remove((Long) c.id());
				if (c.b("state")) {
					u.<Long>a("_likedPromotions").add(c.id());
				}
			}
			return s().profile(u);
		}, "Account/getInformation");
		on(c -> s().t("levels"), "Levels/getAll");
		on(c -> {
			Obj level = s().get("levels", c.id());
			Obj current = s().level(s().taponPoints(c.user()));
			return c.page(s().where("profits", p -> p.l("_level") == level.l("id")).stream()
					.map(p -> p.copy().with("level", level).with("photo", s().link(p.l("_photo"))).with("qrCode", s().qr(p.s("code")))
							.with("code", current.l("min") >= level.l("min") ? p.s("code") : null)).collect(Collectors.toList()));
		}, "Level/getProfits");
		on(c -> {
			long company = c.l("companyId");
			List<Obj> ops = s().mine("ops", c.user()).stream().filter(o -> company == 0 || o.l("_company") == company).map(s()::activity).collect(Collectors.toList());
			java.util.Collections.reverse(ops);
			return c.page(ops);
		}, "Account/Activities/getAll");
		on(c -> s().points, "Common/getPointsForActions");

		on(c -> setEmail(c.user(), c.req("email"), 1048832, StandInServer.EMAIL_TAKEN), "Account/setEmail");
		on(c -> setTelephone(c.user(), c.req("telephone"), c.b("generateAuthorizationCode"), 1048728, StandInServer.TELEPHONE_TAKEN), "Account/setTelephone");
		on(c -> unset(c.user(), "email", "telephone"), "Account/unsetEmail");
		on(c -> unset(c.user(), "telephone", "email"), "Account/unsetTelephone");
		on(c -> {
			Obj u = c.user();
			checkCode(u.s("telephone"), c.req("authorizationCode"));
			u.put("hasConfirmedTelephone", true);
			return true;
		}, "Account/confirmTelephone");
		on(c -> {
			Obj u = c.user();
			if (!c.req("password").equals(u.s("_password"))) {
				return false;
			}
			u.put("_password", newPassword(c.req("newPassword"), c.req("reNewPassword")));
			if (c.b("logoutOtherDevices")) {
				s().sessions.entrySet().removeIf(e -> e.getValue() == u && !e.getKey().equals(c.s("sessionId")));
			}
			return true;
		}, "Account/changePassword");
		on(c -> {
			Obj u = c.user();
			String pin = c.req("pin");
			if (!pin.matches("\\d{4}")) {
				throw new Fail(1, "The PIN must have four digits.");
			}
			if (c.s("authorizationCode") != null || !u.b("hasConfirmedTelephone")) {
				checkCode(address(u), c.req("authorizationCode"));
			}
			s().op(u.l("id"), 0, 0, u.s("_pin") == null ? "SET_PIN" : "CHANGE_PIN", 0, 0, u.s("_pin") == null ? "PIN set" : "PIN changed");
			u.put("_pin", pin);
			return true;
		}, "Account/setPin");
		on(c -> c.req("pin").equals(c.user().s("_pin")), "Account/isValidPin");
		on(c -> s().code(address(c.user())) != null, "Account/sendChangePinCode");
		on(c -> c.req("authorizationCode").equals(s().outbox.get(address(c.user()))), "Account/isValidChangePinCode");
		on(c -> {
			Obj u = c.user();
			u.put("birthDate", Store.day(c.req("birthDate")));
			return completed(u);
		}, "Account/setBirthDate");
		on(c -> {
			Obj u = c.user();
			String gender = c.req("gender");
			if (!List.of("MALE", "FEMALE", "DIFFERENT", "UNKNOWN").contains(gender)) {
				throw new Fail(1, "Unknown gender " + gender + ".");
			}
			u.put("gender", gender);
			return completed(u);
		}, "Account/setGender");
		on(c -> {
			c.user().put("_currentCountry", s().get("countries", Long.parseLong(c.req("countryId"))).l("id"));
			return true;
		}, "Account/setCurrentCountry");
		on(c -> {
			Obj u = c.user();
			postalCode(u, c.req("postalCode"), Long.parseLong(c.req("countryId")));
			return completed(u);
		}, "Account/setAddressViaPostalCode");
		on(c -> setInformation(c), "Account/setInformation");
		on(c -> {
			Obj u = c.user();
			if (u.s("_facebook") == null) {
				throw new Fail(StandInServer.NOT_CONNECTED_WITH_FACEBOOK, "Your account is not connected with Facebook.");
			}
			return obj("fullName", u.s("fullName"), "birthDate", u.s("birthDate"), "gender", u.s("gender"));
		}, "Account/getInformationFromFacebook");
		on(c -> {
			String pesel = c.req("pesel");
			if (!peselValid(pesel)) {
				return false;
			}
			c.user().put("_pesel", pesel);
			return true;
		}, "Account/setPesel");
		on(c -> {
			Obj u = c.user();
			long id = s().get("companies", c.id()).l("id");
			if (!u.<Long>a("_peselCompanies").contains(id)) {
				u.<Long>a("_peselCompanies").add(id);
			}
			return true;
		}, "Company/allowAccessToReadPesel");
		on(c -> flag(c, "localizerState", "ENABLED"), "Account/enableLocalizer");
		on(c -> flag(c, "localizerState", "DISABLED"), "Account/disableLocalizer");
		on(c -> flag(c, "isMobileFastAccessPanelEnabled", true), "Account/enableMobileFastAccessPanel");
		on(c -> flag(c, "isMobileFastAccessPanelEnabled", false), "Account/disableMobileFastAccessPanel");
		on(c -> marketing(c.user(), true), "Account/enableMarketingOffers");
		on(c -> marketing(c.user(), false), "Account/disableMarketingOffers");
		on(c -> filters(c.user()), "Account/Filters/getAll");
		on(c -> s().own("filters", c.user(), c.id()).with("isEnabled", true) != null, "Account/Filter/enable");
		on(c -> s().own("filters", c.user(), c.id()).with("isEnabled", false) != null, "Account/Filter/disable");
		on(c -> companyFilters(c, true), "Company/enableMarketingOffers");
		on(c -> companyFilters(c, false), "Company/disableMarketingOffers");
		on(c -> {
			c.user().put("_rule", s().currentRule());
			return true;
		}, "Account/acceptRule");
		on(c -> {
			c.user().with("longitude", c.d("longitude")).put("latitude", c.d("latitude"));
			return true;
		}, "Account/updateLocalization");

		on(c -> {
			Obj u = c.user();
			u.put("_facebook", c.req("facebookId"));
			u.put("_fbToken", c.req("facebookAccessToken"));
			s().op(u.l("id"), 0, 0, "CONNECT_ACCOUNT_WITH_FACEBOOK", 0, 0, "Connected with Facebook");
			return true;
		}, "Account/Social/Facebook/connect");
		on(c -> {
			c.user().put("_fbToken", c.req("facebookAccessToken"));
			return true;
		}, "Account/Social/Facebook/setAccessToken");
		on(c -> {
			Obj u = c.user();
			u.remove("_facebook");
			u.remove("_fbToken");
			s().op(u.l("id"), 0, 0, "DISCONNECT_ACCOUNT_WITH_FACEBOOK", 0, 0, "Disconnected from Facebook");
			return true;
		}, "Account/Social/Facebook/disconnect");
		on(c -> c.user().<String>a("_push").add(c.req("androidRegistrationId")), "Account/Social/Google/setAndroidRegistrationId");
		on(c -> {
			c.user().<String>a("_push").clear();
			return true;
		}, "Account/Social/Google/unsetAndroidRegistrationId");
		on(c -> s().latestVersion == null ? obj() : obj("version", obj("name", s().latestVersion)), "Application/Mobile/Android/getCurrentVersion");

		on(c -> obj("host", "127.0.0.1", "port", StandInServer.socket.getPort(), "ssl", obj("isEnabled", false)), "Common/getBroadcastConfiguration");
		on(c -> s().find("texts", 1).s("about"), "Common/getAbout");
		on(c -> s().find("texts", 1).s("policy"), "Common/getPrivacyPolicy");
		on(c -> s().find("texts", 1).s("administrator"), "Common/getInformationAboutPersonalDataAdministrator");
		on(c -> s().t("countries"), "Countries/getAll");
		on(c -> s().t("help"), "Help/getAsBundle");
		on(c -> s().t("rules"), "Rules/getAll");
		on(c -> s().get("rules", c.l("id") == 0 ? s().currentRule() : c.l("id")), "Rule/get");
	}

	static Object login(Call c) {
		Obj u = s().userByLogin(c.req("login"));
		if (u == null || !c.req("password").equals(u.s("_password"))) {
			throw new Fail(StandInServer.WRONG_CREDENTIALS, "Wrong login or password.");
		}
		if (!u.b("_active")) {
			throw new Fail(StandInServer.NOT_ACTIVATED, "Your account has not been activated yet.");
		}
		return s().openSession(u);
	}

	static Object facebookLogin(String token) {
		for (Obj u : s().t("users")) {
			if (token.equals(u.s("_fbToken")) || token.equals(u.s("_facebook"))) {
				return s().openSession(u);
			}
		}
		throw new Fail(StandInServer.NO_ACCOUNT, "No account is connected with this Facebook account.");
	}

	static Obj known(String login) {
		Obj u = s().userByLogin(login);
		if (u == null) {
			throw new Fail(StandInServer.NO_ACCOUNT, "There is no account for " + login + ".");
		}
		return u;
	}

	static String address(Obj u) {
		return u.s("telephone") != null ? u.s("telephone") : u.s("email");
	}

	static void checkCode(String address, String code) {
		if (address == null || !code.equals(s().outbox.get(address))) {
			throw new Fail(StandInServer.WRONG_CODE, "The code is not valid.");
		}
		s().outbox.remove(address);
	}

	static String keyTo(Obj u, String address) {
		String key = UUID.randomUUID().toString().replace("-", "");
		s().keys.put(key, u);
		s().outbox.put(address, key);
		return key;
	}

	static Object key(Call c) {
		Obj u = known(c.req("telephone"));
		checkCode(u.s("telephone"), c.req("authorizationCode"));
		u.put("hasConfirmedTelephone", true);
		return keyTo(u, u.s("telephone"));
	}

	static Object activate(Call c) {
		Obj u = s().keys.remove(c.req("key"));
		if (u == null) {
			throw new Fail(StandInServer.WRONG_CODE, "The link or code is no longer valid.");
		}
		if (c.s("password") != null) {
			u.put("_password", newPassword(c.req("password"), c.req("rePassword")));
		}
		if (c.b("logoutOtherDevices")) {
			s().sessions.values().removeIf(v -> v == u);
		}
		u.put("_active", true);
		return s().openSession(u);
	}

	static String newPassword(String password, String again) {
		if (!password.equals(again)) {
			throw new Fail(1, "The passwords differ.");
		}
		if (password.length() < 6) {
			throw new Fail(1, "The password must have at least 6 characters.");
		}
		return password;
	}

	static Object registration(Call c, boolean byTelephone) {
		String login = byTelephone ? c.req("telephone") : c.req("email");
		if (byTelephone ? !login.replaceAll("[^0-9]", "").matches("\\d{9,}") : !login.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Fail(StandInServer.LOGIN_TAKEN, (byTelephone ? "The telephone number " : "The e-mail address ") + login + " is not valid.");
		}
		if (s().userByLogin(login) != null) {
			throw new Fail(StandInServer.LOGIN_TAKEN, "An account for " + login + " already exists.");
		}
		Obj inviter = inviter(c.s("referralCode"));
		String password = newPassword(c.req("password"), c.req("rePassword"));
		Obj u = s().newUser(byTelephone ? null : login, byTelephone ? login : null, password, !byTelephone);
		welcome(u, inviter, c);
		if (byTelephone) {
			s().code(login);
		} else {
			keyTo(u, login);
		}
		return true;
	}

	static Object registerViaFacebook(Call c) {
		String token = c.req("accessToken");
		for (Obj u : s().t("users")) {
			if (token.equals(u.s("_fbToken"))) {
				throw new Fail(1048706, "This Facebook account already has an account.");
			}
		}
		Obj inviter = inviter(c.s("referralCode"));
		Obj u = s().newUser(null, null, null, true).with("_facebook", token).with("_fbToken", token);
		welcome(u, inviter, c);
		return s().openSession(u);
	}

	static Obj inviter(String code) {
		if (code == null) {
			return null;
		}
		for (Obj u : s().t("users")) {
			if (code.equalsIgnoreCase(u.s("referralCode"))) {
				return u;
			}
		}
		throw new Fail(StandInServer.REFERRAL_UNKNOWN, "The referral code " + code + " is not valid.");
	}

	static void welcome(Obj u, Obj inviter, Call c) {
		u.put("hasMarketingOffersViaEmailEnabled", c.b("hasMarketingOffersViaEmailEnabled"));
		u.put("hasMarketingOffersViaSmsEnabled", c.b("hasMarketingOffersViaSmsEnabled"));
		if (inviter != null) {
			u.put("_inviter", inviter.l("id"));
			s().op(inviter.l("id"), 0, 0, "USER_INVITATION_ACCEPTED", s().points.l("USER_INVITATION_POINTS_AMOUNT"), 0, "A friend joined with your code");
			s().op(u.l("id"), 0, 0, "ACCEPT_INVITATION", s().points.l("USER_ACCEPT_INVITATION_POINTS_AMOUNT"), 0, "Joined with a referral code");
		}
	}

	static Object setEmail(Obj u, String email, int invalid, int taken) {
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Fail(invalid, "The e-mail address " + email + " is not valid.");
		}
		Obj other = s().userByLogin(email);
		if (other != null && other != u) {
			throw new Fail(taken, "The e-mail address " + email + " is already used.");
		}
		if (!email.equalsIgnoreCase(u.s("email"))) {
			u.put("email", email);
			u.put("hasConfirmedEmail", false);
			keyTo(u, email);
		}
		return true;
	}

	static Object setTelephone(Obj u, String telephone, boolean sendCode, int invalid, int taken) {
		if (!telephone.replaceAll("[^0-9]", "").matches("\\d{9,}")) {
			throw new Fail(invalid, "The telephone number " + telephone + " is not valid.");
		}
		Obj other = s().userByLogin(telephone);
		if (other != null && other != u) {
			throw new Fail(taken, "The telephone number " + telephone + " is already used.");
		}
		if (!telephone.equals(u.s("telephone"))) {
			u.put("telephone", telephone);
			u.put("hasConfirmedTelephone", false);
		}
		if (sendCode) {
			s().code(telephone);
		}
		return true;
	}

	static Object unset(Obj u, String key, String other) {
		if (u.s(other) == null) {
			throw new Fail(1048608, "You need an e-mail address or a telephone number to log in.");
		}
		u.remove(key);
		u.put(key.equals("email") ? "hasConfirmedEmail" : "hasConfirmedTelephone", false);
		return true;
	}

	static void postalCode(Obj u, String code, long countryId) {
		Obj country = s().get("countries", countryId);
		if (!code.matches(country.o("postalCode").s("validation"))) {
			throw new Fail(StandInServer.INVALID_POSTAL_CODE, "The postal code " + code + " is not valid in " + country.s("name") + ".");
		}
		u.put("postalCode", code);
		u.put("_country", countryId);
		for (Obj p : s().t("postal")) {
			if (countryId == 1 && code.startsWith(p.s("prefix"))) {
				u.put("city", obj("id", p.l("id"), "name", p.s("city")));
				u.put("region", obj("id", p.l("id"), "name", p.s("region")));
			}
		}
	}

	static Object setInformation(Call c) {
		Obj u = c.user();
		if (c.s("email") != null) {
			setEmail(u, c.s("email"), 1048584, 1048584);
		}
		if (c.s("telephone") != null) {
			setTelephone(u, c.s("telephone"), false, 1048585, 1048585);
		}
		if (c.s("postalCode") != null) {
			postalCode(u, c.s("postalCode"), c.l("countryId") != 0 ? c.l("countryId") : u.l("_country"));
		}
		if (c.s("cityName") != null) {
			u.put("city", obj("id", 0L, "name", c.s("cityName")));
		}
		if (c.s("regionName") != null) {
			u.put("region", obj("id", 0L, "name", c.s("regionName")));
		}
		if (c.s("fullName") != null) {
			u.put("fullName", c.s("fullName"));
		}
		if (c.s("gender") != null) {
			u.put("gender", c.s("gender"));
		}
		if (c.s("birthDate") != null) {
			u.put("birthDate", Store.day(c.s("birthDate")));
		}
		if (c.l("avatarPhotoId") != 0) {
			u.put("_avatar", s().get("files", c.l("avatarPhotoId")).l("id"));
		}
		if (c.s("AdjustOptions") != null) {
			u.put("_avatarOptions", Json.parse(c.s("AdjustOptions")));
		}
		return completed(u);
	}

	/** Grants the points for a completed profile, once. */
	static boolean completed(Obj u) {
		if (s().profile(u).b("hasCompletedSelfInformation") && s().mine("ops", u).stream().noneMatch(o -> "COMPLETED_SELF_INFORMATION".equals(o.s("type")))) {
			s().op(u.l("id"), 0, 0, "COMPLETED_SELF_INFORMATION", s().points.l("COMPLETED_SELF_INFORMATION_POINTS_AMOUNT"), 0, "Profile completed");
		}
		return true;
	}

	static boolean peselValid(String pesel) {
		if (!pesel.matches("\\d{11}")) {
			return false;
		}
		int[] weights = {1, 3, 7, 9, 1, 3, 7, 9, 1, 3};
		int sum = 0;
		for (int i = 0; i < 10; i++) {
			sum += weights[i] * (pesel.charAt(i) - '0');
		}
		return (10 - sum % 10) % 10 == pesel.charAt(10) - '0';
	}

	static Object flag(Call c, String key, Object value) {
		c.user().put(key, value);
		return true;
	}

	static Object marketing(Obj u, boolean on) {
		u.put("hasMarketingOffersViaEmailEnabled", on);
		u.put("hasMarketingOffersViaSmsEnabled", on);
		for (Obj f : s().mine("filters", u)) {
			if (f.l("_company") < 0 && !"PUSH_NOTIFICATION".equals(f.s("socialServiceType"))) {
				f.put("isEnabled", on);
			}
		}
		return true;
	}

	static Object companyFilters(Call c, boolean on) {
		long company = s().get("companies", c.id()).l("id");
		for (Obj f : s().mine("filters", c.user())) {
			if (f.l("_company") == company) {
				f.put("isEnabled", on);
			}
		}
		return true;
	}

	static List<Obj> filters(Obj u) {
		Map<Long, List<Obj>> byCompany = new LinkedHashMap<>();
		for (Obj f : s().mine("filters", u)) {
			byCompany.computeIfAbsent(f.l("_company"), k -> new ArrayList<>()).add(f);
		}
		List<Obj> out = new ArrayList<>();
		for (Map.Entry<Long, List<Obj>> e : byCompany.entrySet()) {
			Obj company = s().find("companies", e.getKey());
			out.add(obj("company", obj("id", e.getKey(), "name", company == null ? "TapOn" : company.s("name"),
					"logo", company == null ? null : obj("url", s().url(company.l("_logo"))), "filters", e.getValue())));
		}
		return out;
	}
}
