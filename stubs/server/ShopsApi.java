// Stand-in for the app's server, used by the start and the tests: companies, shops, promotions,
// prizes, codes, coupons, orders, loyalty and gift cards, messages, newsletters and the home screen.
package server;

import static server.Json.arr;
import static server.Json.obj;
import static server.StandInServer.on;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import server.Json.Obj;
import server.StandInServer.Call;
import server.StandInServer.Fail;

final class ShopsApi {
	static Store s() {
		return StandInServer.store;
	}

	static void register() {
		on(c -> s().company(s().get("companies", c.id()), c.user()), "Company/get");
		on(c -> {
			Obj u = c.user();
			Long id = s().get("companies", c.id()).l("id");
			u.<Long>a("_favourites").remove(id);
			if (c.b("state")) {
				u.<Long>a("_favourites").add(id);
			}
			return true;
		}, "Company/markAsFavourite");
		on(c -> s().get("companies", c.id()).s("_rules"), "Company/getRules");
		on(c -> s().get("companies", c.id()).s("_policy"), "Company/getPrivacyPolicy");
		on(c -> s().company(s().get("companies", c.id()), c.user()).get("customDiscount"), "Company/getCustomDiscount");
		on(c -> joinForm(c.user(), s().get("companies", Long.parseLong(c.req("companyId")))), "Company/Loyalty/Program/JoinForm/get");
		on(c -> fillForm(c), "Company/Loyalty/Program/JoinForm/fill");
		on(c -> c.page(s().t("companies").stream().map(co -> s().company(co, c.user())).collect(Collectors.toList())), "Account/Companies/getAll");
		on(c -> {
			Obj tab = s().get("tabs", c.id());
			Obj co = s().find("companies", tab.l("_company"));
			return tab.copy().with("company", obj("id", co.l("id"), "name", co.s("name")));
		}, "CustomMobileTab/get");
		on(c -> s().place(s().get("shops", c.id()), c.user(), c.lat(), c.lon()), "Shop/get");
		on(c -> shops(c, c.s("phrase"), c.path.endsWith("getNearby")), "Shops/getAll", "Shops/getNearby", "Shops/search");
		on(c -> ((List<?>) shops(c, null, true)).stream().map(p -> {
			Obj place = (Obj) p;
			return obj("id", place.l("id"), "latitude", place.d("latitude"), "longitude", place.d("longitude"), "name", place.s("name"), "address", place.s("address"));
		}).collect(Collectors.toList()), "Shops/getAsMapPoints");
		on(c -> c.page(s().t("industries")), "Industries/getAll");
		on(c -> {
			String text = c.req("address").toLowerCase();
			List<Obj> out = new ArrayList<>();
			for (Obj sh : s().t("shops")) {
				if ((sh.s("address") + " " + sh.s("name")).toLowerCase().contains(text)) {
					out.add(obj("name", sh.s("name"), "formattedAddress", sh.s("address"), "latitude", sh.d("latitude"), "longitude", sh.d("longitude")));
				}
			}
			return out;
		}, "Address/getMatchedPlaces");
		on(c -> c.page(ofCompany(c, "rewards").stream().map(r -> r.copy().with("id", String.valueOf(r.l("id"))).with("photo", s().link(r.l("_photo")))
				.with("qrCode", s().qr("PRODUCT-" + r.l("id"))).with("company", s().company(s().find("companies", r.l("_company")), c.user()))).collect(Collectors.toList())), "Products/getAll");

		on(c -> c.page(ofCompany(c, "promotions").stream().map(p -> s().promotion(p, c.user())).filter(p -> p.b("isActive")).collect(Collectors.toList())), "Promotions/getAll");
		on(c -> {
			Obj u = c.user();
			List<Obj> all = s().t("promotions").stream().map(p -> s().promotion(p, u)).filter(p -> p.b("isActive")).collect(Collectors.toList());
			List<Obj> mine = all.stream().filter(p -> u.<Long>a("_joined").contains(p.o("company").l("id")) || u.<Long>a("_favourites").contains(p.o("company").l("id"))).collect(Collectors.toList());
			return c.page(mine.isEmpty() ? all : mine);
		}, "Promotions/getPersonalized");
		on(c -> s().promotion(s().get("promotions", c.id()), c.user()), "Promotion/get");
		on(c -> c.page(ofCompany(c, "prizes").stream().map(p -> s().prize(p, c.user())).collect(Collectors.toList())), "Prizes/getAll");
		on(c -> s().prize(s().get("prizes", c.id()), c.user()), "Prize/get");

		on(c -> {
			Obj u = c.user();
			long company = c.l("companyId");
			boolean available = c.b("showAvailable");
			return c.page(s().where("codes", k -> k.l("_owner") == u.l("id") && (company == 0 || k.l("_company") == company)).stream()
					.map(k -> s().code(k, u)).filter(k -> k.b("isAvailable") == available).collect(Collectors.toList()));
		}, "Account/Promotional/Codes/getAll");
		on(c -> {
			List<Obj> codes = codes(c.req("value"), c.l("companyId")).stream().map(k -> s().code(k, c.user())).collect(Collectors.toList());
			return codes;
		}, "Account/Promotional/Code/getInformation");
		on(c -> {
			Obj u = c.user();
			Obj k = usable(u, codes(c.req("value"), c.l("companyId")).get(0));
			k.put("_owner", u.l("id"));
			return true;
		}, "Account/Promotional/Code/assign");
		on(c -> {
			Obj u = c.user();
			Obj k = usable(u, codes(c.req("value"), c.l("companyId")).get(0));
			if (k.l("_owner") != u.l("id")) {
				throw new Fail(StandInServer.CODE_TAKEN, "Assign the code to your account first.");
			}
			if (k.b("isEmployeeAuthorizationRequired") || c.s("pin") != null) {
				pins(c, u, k.b("isEmployeeAuthorizationRequired"));
			}
			k.put("_usedAt", Store.now());
			s().op(u.l("id"), k.l("_company"), c.l("shopId"), "USE_PROMOTION", 0, 0, "Code " + k.s("value") + " used");
			return true;
		}, "Account/Promotional/Code/use");
		on(c -> {
			List<Long> companies = s().t("coupons").stream().map(k -> k.l("_company")).distinct().collect(Collectors.toList());
			return obj("companies", companies.stream().map(id -> obj("id", id, "name", s().find("companies", id).s("name"))).collect(Collectors.toList()),
					"categories", s().t("couponCategories"));
		}, "Coupons/Filters/getAll");
		on(c -> {
			List<Long> companies = c.ids("companies"), categories = c.ids("categories");
			return c.page(s().where("coupons", k -> (companies.isEmpty() || companies.contains(k.l("_company"))) && (categories.isEmpty() || categories.contains(k.l("_category"))))
					.stream().map(ShopsApi::coupon).collect(Collectors.toList()));
		}, "Coupons/getAll");
		on(c -> exchange(c, false), "Account/Prize/exchange");
		on(c -> exchange(c, true), "Account/Prize/exchangeLocallyInShop");
		on(c -> {
			Obj u = c.user();
			List<Obj> orders = s().mine("orders", u).stream().map(o -> o.copy().with("company", s().company(s().find("companies", o.l("_company")), u))
					.with("prize", s().prize(s().find("prizes", o.l("_prize")), u))).collect(Collectors.toList());
			Collections.reverse(orders);
			return orders;
		}, "Account/Orders/getAll");
		on(c -> {
			Obj u = c.user();
			Obj o = s().own("orders", u, c.id());
			pins(c, u, true);
			List<Obj> history = o.a("history");
			if ("RECEIVED".equals(history.get(0).s("status"))) {
				throw new Fail(StandInServer.ALREADY_RECEIVED, "This order has already been received.");
			}
			history.add(0, obj("id", ++s().lastId, "status", "RECEIVED", "createdDate", Store.now(), "comment", "Received in the shop"));
			return true;
		}, "Account/Order/markAsReceived");

		on(c -> {
			Obj u = c.user();
			// the companies the user has dealt with or follows come first, as company (INTERNAL) cards (the rest are
			// offered by CompaniesWindow), then the cards the user added
			List<Obj> cards = s().t("companies").stream().map(co -> s().company(co, u)).filter(co -> co.b("hasTransactions") || co.b("hasFavouriteShops"))
					.map(co -> obj("id", co.l("id"), "type", "INTERNAL", "fingerprint", "company-" + co.l("id"), "company", co)).collect(Collectors.toList());
			cards.addAll(s().mine("cards", u).stream().map(ShopsApi::card).collect(Collectors.toList()));
			return cards;
		}, "Account/Loyalty/Cards/getAll");
		on(c -> {
			Obj u = c.user();
			if (c.file == null) {
				throw new Fail(1, "No file was sent.");
			}
			long file = s().file(c.fileName, StorageApi.type(c.fileName), c.file, u.s("id"));
			Result read = decode(c.file);
			if (read == null) {
				return obj();
			}
			String type = read.getBarcodeFormat().name().replace("_", "").replace("ITF", "I25");
			return obj("fileId", file, "type", "EXTERNAL", "code", obj("type", type, "value", read.getText(), "image", s().link(s().barcode(type, read.getText()))));
		}, "Account/Loyalty/Card/upload");
		on(c -> {
			Obj u = c.user();
			Obj card = s().add("cards", obj("_user", u.l("id"), "type", "EXTERNAL", "fingerprint", "", "fileId", c.l("fileId") == 0 ? 0L : s().get("files", c.l("fileId")).l("id")));
			return card(cardFields(c, card));
		}, "Account/Loyalty/Card/add");
		on(c -> card(cardFields(c, s().own("cards", c.user(), c.id()))), "Account/Loyalty/Card/save");
		on(c -> s().t("cards").remove(s().own("cards", c.user(), c.id())), "Account/Loyalty/Card/remove");
		on(c -> {
			Obj u = c.user();
			return s().t("companies").stream().filter(co -> s().mine("ops", u).stream().anyMatch(o -> o.l("_company") == co.l("id") && List.of(Store.DEPOSIT_OPS).contains(o.s("type"))))
					.map(co -> s().company(co, u)).collect(Collectors.toList());
		}, "Account/Deposits/getAll");
		on(c -> {
			Obj u = c.user();
			long company = c.l("companyId");
			List<String> types = c.list("transactionTypes");
			List<Obj> ops = s().mine("ops", u).stream().filter(o -> (company == 0 || o.l("_company") == company) && (types.isEmpty() || types.contains(o.s("type"))))
					.map(o -> o.copy().with("shop", s().find("shops", o.l("_shop")) == null ? null : s().place(s().find("shops", o.l("_shop")), u, null, 0))
							.with("involvedUser", o.get("_involved") == null ? null : obj("identifier", o.get("_involved")))).collect(Collectors.toList());
			Collections.reverse(ops);
			return c.page(ops);
		}, "Account/History/getAll");
		on(c -> {
			Obj u = c.user();
			Obj shop = s().get("shops", Long.parseLong(c.req("shopId")));
			pins(c, u, true);
			double value = c.d("value");
			if (value <= 0 || s().deposit(u, shop.l("_company")) < value) {
				throw new Fail(StandInServer.NOT_ENOUGH, "There is not enough money on the gift card.");
			}
			s().op(u.l("id"), shop.l("_company"), shop.l("id"), "TAPON_PAYMENT", 0, -value, "Payment at " + shop.s("name"));
			return true;
		}, "Account/Payment/make");
		on(c -> transfer(c), "Account/Deposit/Transfer/make");
		on(c -> s().mine("assignments", c.user()).stream().map(a -> {
			Obj shop = s().find("shops", a.l("_shop"));
			return a.copy().with("shop", s().place(shop, c.user(), null, 0)).with("company", s().company(s().find("companies", shop.l("_company")), c.user()));
		}).collect(Collectors.toList()), "Account/Cards/getAll");
		on(c -> {
			Obj u = c.user();
			Obj a = s().mine("assignments", u).stream().filter(x -> x.s("id").equals(c.req("id"))).findFirst().orElseThrow(() -> new Fail(1, "The card does not exist."));
			s().t("assignments").remove(a);
			s().op(u.l("id"), 0, a.l("_shop"), "CARD_REMOVED", 0, 0, "Card removed");
			return true;
		}, "Account/Card/remove");

		on(c -> {
			Obj u = c.user();
			Obj shop = s().get("shops", Long.parseLong(c.req("shopId")));
			Obj co = s().find("companies", shop.l("_company"));
			if (c.lat() == null) {
				throw new Fail(1048594, "Your location is not known.");
			}
			if (Store.distance(c.lat(), c.lon(), shop.d("latitude"), shop.d("longitude")) > 200) {
				throw new Fail(1048594, "You are too far from " + shop.s("name") + " to check in.");
			}
			if (s().checkInsLastHour(u, shop.l("id")) > 0) {
				throw new Fail(1048705, "You have already checked in here in the last hour.");
			}
			s().op(u.l("id"), co.l("id"), shop.l("id"), "CHECK_IN", co.l("_checkIn"), 0, "Check-in at " + shop.s("name"));
			s().op(u.l("id"), 0, shop.l("id"), "CHECK_IN", s().points.l("CHECK_IN_POINTS_AMOUNT"), 0, "Check-in at " + shop.s("name"));
			return true;
		}, "Account/Social/Facebook/checkIn");
		on(c -> {
			Obj u = c.user();
			if (u.s("_facebook") == null) {
				throw new Fail(StandInServer.NOT_CONNECTED_WITH_FACEBOOK, "Connect your account with Facebook first.");
			}
			return u.<Long>a("_shared").add(s().get("promotions", Long.parseLong(c.req("promotionId"))).l("id"));
		}, "Account/Social/Facebook/sharePromotion");

		on(c -> c.page(dashboard(c.user())), "Account/Dashboard/getPersonalized");
		on(c -> {
			Obj u = c.user();
			List<Obj> messages = s().mine("messages", u).stream().map(m -> s().message(m, u)).collect(Collectors.toList());
			Collections.reverse(messages);
			return c.page(messages);
		}, "Account/Messages/getAll");
		on(c -> {
			Obj m = s().own("messages", c.user(), c.id());
			Obj view = s().message(m, c.user());
			m.put("isRead", true);
			return view;
		}, "Account/Message/get");
		on(c -> answer(c), "Company/Poll/answer");
		on(c -> newsletters(c), "Newsletters/listing");
		on(c -> {
			long issue = c.l("id") != 0 ? c.id() : s().t("issues").get(0).l("id");
			return obj("pages", s().where("pages", p -> p.l("_issue") == issue).stream().map(ShopsApi::page).collect(Collectors.toList()));
		}, "Newsletter/get");
		on(c -> {
			Obj u = c.user();
			Long company = s().get("companies", Long.parseLong(c.req("identificator"))).l("id");
			u.<Long>a("_newsletters").remove(company);
			if (c.b("state")) {
				u.<Long>a("_newsletters").add(company);
			}
			return true;
		}, "Newsletter/Company/markAsFavourite");
		on(c -> spotlight(c), "Account/Spotlight/search");
		on(c -> s().get("slides", c.id()), "Ad/Slide/get");
	}

	static List<Obj> ofCompany(Call c, String table) {
		long company = c.l("companyId");
		return s().where(table, o -> company == 0 || o.l("_company") == company);
	}

	static Object shops(Call c, String phrase, boolean nearest) {
		Obj u = c.user();
		Double lat = c.lat();
		double radius = c.d("radius");
		long industry = c.l("industryId");
		List<Obj> places = ofCompany(c, "shops").stream().map(sh -> s().place(sh, u, lat, c.lon()))
				.filter(p -> phrase == null || (p.s("name") + " " + p.s("address")).toLowerCase().contains(phrase.toLowerCase()))
				.filter(p -> radius <= 0 || lat == null || p.l("distance") <= radius)
				.filter(p -> industry == 0 || p.o("company").o("industry").l("id") == industry)
				.filter(p -> !c.b("isFavourite") || p.b("isFavourite")).collect(Collectors.toList());
		if (lat != null && (nearest || phrase != null)) {
			places.sort(Comparator.comparingLong(p -> p.l("distance")));
		}
		return c.page(places);
	}

	static Obj joinForm(Obj u, Obj co) {
		if (!co.b("_joinForm")) {
			return obj();
		}
		return obj("id", co.l("id"), "title", "Join " + co.s("name"), "description", "Fill in the form to join the programme of " + co.s("name") + ".",
				"windowTitle", co.s("name"), "successMessage", "Welcome to the " + co.s("name") + " programme!",
				"fields", arr(field(1, "fullName", "Full name", "INPUT_TEXT", u.s("fullName"), true),
						field(2, "birthDate", "Birth date", "INPUT_DATE", u.s("birthDate"), true),
						field(3, "newsletter", "I want to receive the newsletter", "INPUT_CHECKBOX", "false", false)
								.with("links", arr(obj("phrase", "newsletter", "url", s().base + "/Content/about/" + co.l("id"), "windowTitle", co.s("name"))))));
	}

	static Obj field(long id, String name, String title, String type, String value, boolean required) {
		return obj("id", id, "parentId", 0L, "name", name, "title", title, "placeholder", title, "defaultValue", value, "value", value,
				"isRequired", required, "isReadOnly", false, "type", type, "icon", null, "fields", arr(), "links", arr());
	}

	static Object fillForm(Call c) {
		Obj u = c.user();
		Obj co = s().get("companies", Long.parseLong(c.req("companyId")));
		Obj data = c.o("data");
		for (Obj f : joinForm(u, co).<Obj>a("fields")) {
			if (f.b("isRequired") && (data.s(f.s("id")) == null || data.s(f.s("id")).isEmpty())) {
				throw new Fail(1049349, "Fill in the field " + f.s("title") + ".");
			}
		}
		if (data.s("1") != null && u.s("fullName") == null) {
			u.put("fullName", data.s("1"));
		}
		s().add("forms", obj("_user", u.l("id"), "_company", co.l("id"), "answers", data));
		if (!u.<Long>a("_forms").contains(co.l("id"))) {
			u.<Long>a("_forms").add(co.l("id"));
		}
		s().join(u, co);
		return true;
	}

	static List<Obj> codes(String value, long company) {
		List<Obj> found = s().where("codes", k -> k.s("value").equalsIgnoreCase(value.trim()) && (company == 0 || k.l("_company") == company));
		if (found.isEmpty()) {
			throw new Fail(StandInServer.CODE_UNKNOWN, "The code " + value + " does not exist.");
		}
		return found;
	}

	static Obj usable(Obj u, Obj k) {
		if (k.get("_usedAt") != null) {
			throw new Fail(StandInServer.CODE_USED, "The code has already been used.");
		}
		if (k.s("stopDate").compareTo(Store.now()) < 0) {
			throw new Fail(StandInServer.CODE_EXPIRED, "The code has expired.");
		}
		if (k.l("_owner") != 0 && k.l("_owner") != u.l("id")) {
			throw new Fail(StandInServer.CODE_TAKEN, "The code belongs to another user.");
		}
		return k;
	}

	/** The user's PIN, and with employee true also the shop employee's PIN. */
	static void pins(Call c, Obj u, boolean employee) {
		if (u.s("_pin") == null || !u.s("_pin").equals(c.s("pin"))) {
			throw new Fail(StandInServer.WRONG_PIN, "The PIN is not correct.");
		}
		if (employee && !Store.EMPLOYEE_PIN.equals(c.s("employeePin"))) {
			throw new Fail(StandInServer.WRONG_EMPLOYEE_PIN, "The employee PIN is not correct.");
		}
	}

	static Object exchange(Call c, boolean inShop) {
		Obj u = c.user();
		Obj prize = s().get("prizes", c.id());
		Obj co = s().find("companies", prize.l("_company"));
		pins(c, u, inShop);
		if (s().companyPoints(u, co.l("id")) < prize.l("points")) {
			throw new Fail(StandInServer.NOT_ENOUGH, "You do not have enough points for " + prize.s("name") + ".");
		}
		long shop = inShop ? s().get("shops", Long.parseLong(c.req("shopId"))).l("id") : 0;
		s().op(u.l("id"), co.l("id"), shop, "EXCHANGE", -prize.l("points"), 0, "Prize: " + prize.s("name"));
		if ("TAPON_DEPOSIT".equals(prize.s("type"))) {
			s().op(u.l("id"), co.l("id"), 0, "TAPON_DEPOSIT", 0, prize.d("value"), "Prize: " + prize.s("name"));
		}
		Obj address = c.o("DeliveryAddress");
		if (!inShop && !address.isEmpty()) {
			Obj to = s().find("shops", address.l("shopId"));
			s().add("orders", obj("_user", u.l("id"), "_company", co.l("id"), "_prize", prize.l("id"),
					"deliveryAddress", address.copy().with("createdDate", Store.now()).with("shop", to == null ? null : s().place(to, u, null, 0)),
					"history", new ArrayList<>(List.of(obj("id", ++s().lastId, "status", "PENDING", "createdDate", Store.now(), "comment", "Order placed")))));
		}
		return true;
	}

	static Object transfer(Call c) {
		Obj u = c.user();
		long id = Long.parseLong(c.req("shopId"));
		Obj shop = s().find("shops", id);
		long company = shop != null ? shop.l("_company") : s().get("companies", id).l("id");
		String login = c.s("email") != null ? c.s("email") : c.s("telephone");
		Obj to = s().userByLogin(login);
		if (to == null || to == u) {
			throw new Fail(StandInServer.RECIPIENT_UNKNOWN, "There is no other user " + login + ".");
		}
		pins(c, u, false);
		double value = c.d("value");
		if (value <= 0 || s().deposit(u, company) < value) {
			throw new Fail(StandInServer.NOT_ENOUGH, "There is not enough money on the gift card.");
		}
		String comment = c.s("comment") == null ? "Transfer" : c.s("comment");
		s().op(u.l("id"), company, 0, "TAPON_INTERNAL_OUTGOING_TRANSFER", 0, -value, comment).put("_involved", login);
		s().op(to.l("id"), company, 0, "TAPON_INTERNAL_INCOMING_TRANSFER", 0, value, comment).put("_involved", u.s("email") != null ? u.s("email") : u.s("telephone"));
		return true;
	}

	static Obj coupon(Obj k) {
		Obj co = s().find("companies", k.l("_company"));
		long image = k.l("_image");
		return k.copy().with("category", s().find("couponCategories", k.l("_category")))
				.with("code", k.s("_code") == null ? null : obj("value", k.s("_code"), "url", s().url(s().barcode("QRCODE", k.s("_code")))))
				.with("cover", obj("url", s().url(co.l("_cover")), "width", 720, "height", 360)).with("image", image == 0 ? null : obj("url", s().url(image)))
				.with("company", obj("name", co.s("name"), "logo", obj("url", s().url(co.l("_logo")), "width", 200, "height", 200)));
	}

	static Result decode(byte[] bytes) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
			if (img == null) {
				return null;
			}
			int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels))));
		} catch (Exception e) {
			return null;
		}
	}

	static Obj cardFields(Call c, Obj card) {
		String type = c.s("ownerIdentificatorType") == null ? "CODE128" : c.s("ownerIdentificatorType");
		String value = c.req("ownerIdentificator");
		if (Store.format(type) != null) {
			try {
				new MultiFormatWriter().encode(value, Store.format(type), 300, 100);
			} catch (IllegalArgumentException e) {
				if (!String.valueOf(e.getMessage()).startsWith("No encoder")) {
					throw new Fail(1049223, "The number " + value + " is not a valid " + type + " code.");
				}
			} catch (Exception e) {
				throw new Fail(1049223, "The number " + value + " is not a valid " + type + " code.");
			}
		}
		return card.with("_issuer", c.req("issuerName")).with("_codeType", type).with("_code", value);
	}

	static Obj card(Obj k) {
		Obj co = s().where("companies", x -> x.s("name").equalsIgnoreCase(k.s("_issuer"))).stream().findFirst().orElse(null);
		return k.copy().with("fingerprint", "card-" + k.l("id")).with("code", obj("type", k.s("_codeType"), "value", k.s("_code"), "image", s().link(s().barcode(k.s("_codeType"), k.s("_code")))))
				.with("company", co != null ? s().company(co, s().find("users", k.l("_user"))) : obj("name", k.s("_issuer")))
				.with("cover", k.l("fileId") == 0 ? null : obj("url", s().url(k.l("fileId"))));
	}

	static List<Obj> dashboard(Obj u) {
		List<Obj> items = new ArrayList<>();
		for (Obj m : s().mine("messages", u)) {
			Obj view = s().message(m, u);
			if (view.o("poll") != null && !view.o("poll").b("isAnswered")) {
				Obj co = view.o("company");
				items.add(obj("objectId", String.valueOf(m.l("id")), "title", view.o("poll").s("title"), "description", m.s("subject"), "type", "POLL",
						"layout", obj("type", "POLL"), "action", "SHOW_MESSAGE", "windowName", "MESSAGE_DETAILS_WINDOW", "company", co, "logo", co.get("logo"),
						"properties", arr(obj("key", "Points", "value", String.valueOf(view.o("poll").l("pointsForResponse")), "type", "POINTS"))));
			}
		}
		List<Long> companies = new ArrayList<>(u.<Long>a("_joined"));
		companies.addAll(u.<Long>a("_favourites"));
		List<Obj> promotions = s().t("promotions").stream().map(p -> s().promotion(p, u)).filter(p -> p.b("isActive"))
				.sorted(Comparator.comparing((Obj p) -> !companies.contains(p.o("company").l("id")))).collect(Collectors.toList());
		for (Obj p : promotions) {
			Obj co = p.o("company");
			Obj shop = s().where("shops", sh -> sh.l("_company") == co.l("id")).get(0);
			Double lat = u.containsKey("latitude") && u.d("latitude") != 0 ? u.d("latitude") : null;
			List<Object> properties = arr(obj("key", "Valid until", "value", Store.day(p.s("stopDate")), "type", "DATETIME"), obj("key", "Where", "value", shop.s("address"), "type", "LOCATION"));
			if (p.l("points") > 0) {
				properties.add(obj("key", "Points", "value", String.valueOf(p.l("points")), "type", "POINTS"));
			}
			if (lat != null) {
				properties.add(obj("key", "Distance", "value", (int) Store.distance(lat, u.d("longitude"), shop.d("latitude"), shop.d("longitude")) + " m", "type", "DISTANCE"));
			}
			items.add(obj("objectId", String.valueOf(p.l("id")), "title", p.s("name"), "description", p.s("description"), "type", "PROMOTION",
					"layout", obj("type", "NORMAL"), "action", "SHOW_PROMOTION", "windowName", "PROMOTION_DETAILS_WINDOW", "company", co,
					"logo", co.get("logo"), "image", p.get("photo"), "properties", properties));
		}
		for (Obj slide : s().t("slides")) {
			items.add(obj("objectId", String.valueOf(slide.l("id")), "title", slide.s("text"), "description", "", "type", "AD", "layout", obj("type", "SMALL"),
					"action", "SHOW_AD_SLIDE", "data", Json.write(obj("slideId", String.valueOf(slide.l("id")))), "image", slide.get("image"), "properties", arr()));
		}
		return items;
	}

	static Object answer(Call c) {
		Obj u = c.user();
		Obj m = s().own("messages", u, Long.parseLong(c.req("messageId")));
		Obj poll = s().get("polls", m.l("_poll"));
		if (s().where("answers", a -> a.l("_poll") == poll.l("id") && a.l("_user") == u.l("id")).size() > 0) {
			throw new Fail(1, "You have already answered this poll.");
		}
		Obj questions = c.o("Questions");
		for (Map.Entry<String, Object> q : questions.entrySet()) {
			Obj answers = ((Obj) q.getValue()).o("Answers");
			for (Map.Entry<String, Object> a : answers == null ? List.<Map.Entry<String, Object>>of() : answers.entrySet()) {
				long answerId = Long.parseLong(a.getKey());
				s().add("answers", obj("_poll", poll.l("id"), "_user", u.l("id"), "_question", Long.parseLong(q.getKey()), "answerId", answerId,
						"createdDate", Store.now(), "answer", answerId == 0 ? a.getValue() : null));
			}
		}
		s().op(u.l("id"), m.l("_company"), 0, "POLL_RESOLVED", poll.l("pointsForResponse"), 0, "Poll: " + poll.s("title"));
		s().op(u.l("id"), 0, 0, "POLL_RESOLVED", s().points.l("POLL_ANSWER_POINTS_AMOUNT"), 0, "Poll: " + poll.s("title"));
		return true;
	}

	static Obj page(Obj p) {
		return obj("pageId", String.valueOf(p.l("id")), "url", s().base + "/Newsletter/Page/show/" + p.l("id") + "/" + p.l("width"), "width", p.l("width"), "height", p.l("height"));
	}

	static Object newsletters(Call c) {
		Obj u = c.user();
		if (c.s("identificator") != null) {
			long company = Long.parseLong(c.s("identificator"));
			return c.page(s().where("issues", i -> i.l("_company") == company).stream().map(i -> i.copy().with("id", String.valueOf(i.l("id")))
					.with("cover", page(s().where("pages", p -> p.l("_issue") == i.l("id")).get(0)))).collect(Collectors.toList()));
		}
		List<Obj> out = new ArrayList<>();
		for (Obj co : s().t("companies")) {
			long count = s().where("issues", i -> i.l("_company") == co.l("id")).size();
			boolean favourite = u.<Long>a("_newsletters").contains(co.l("id"));
			if (count > 0 && (!c.b("isFavourites") || favourite)) {
				out.add(obj("identificator", String.valueOf(co.l("id")), "name", co.s("name"), "categoryName", s().find("industries", co.l("_industry")).s("name"),
						"isFavourite", favourite, "count", count, "color", co.s("_color"), "logo", s().link(co.l("_logo"))));
			}
		}
		return c.page(out);
	}

	static Object spotlight(Call c) {
		Obj u = c.user();
		String phrase = c.req("phrase").toLowerCase();
		String type = c.s("type");
		List<Obj> out = new ArrayList<>();
		for (Obj i : StorageApi.items(u, i -> i.s("fileName").toLowerCase().contains(phrase))) {
			out.add(hit("RECEIPT", i.l("id"), i.s("fileName"), s().find("folders", i.l("_folder")).s("name"), "SHOW_WINDOW", "RECEIPT_DETAILS_WINDOW", s().link(i.l("_file")), null));
		}
		for (Obj f : StorageApi.folders(u)) {
			if (f.s("name").toLowerCase().contains(phrase)) {
				out.add(hit("FOLDER", f.l("id"), f.s("name"), String.valueOf(s().folder(f, u).d("value")), "SHOW_WINDOW", "FOLDER_DETAILS_WINDOW", null, null));
			}
		}
		for (Obj co : s().t("companies")) {
			if (co.s("name").toLowerCase().contains(phrase)) {
				out.add(hit("COMPANY", co.l("id"), co.s("name"), co.s("description"), "SHOW_COMPANY_LOYALTY_PROGRAM", "COMPANY_PROFILE_WINDOW", null, s().link(co.l("_logo"))));
				out.add(hit("NEWSLETTERS", co.l("id"), co.s("name"), "Newsletters", "SHOW_WINDOW", "COMPANY_NEWSLETTERS_LISTING_WINDOW", null, s().link(co.l("_logo")))
						.with("count", s().where("issues", i -> i.l("_company") == co.l("id")).size()));
			}
		}
		for (Obj sh : s().t("shops")) {
			if ((sh.s("name") + " " + sh.s("address")).toLowerCase().contains(phrase)) {
				out.add(hit("SHOP", sh.l("_company"), sh.s("name"), sh.s("address"), "SHOW_WINDOW", "COMPANY_SHOPS_WINDOW", null, s().link(s().find("companies", sh.l("_company")).l("_logo"))));
			}
		}
		for (Obj p : s().t("promotions")) {
			if ((p.s("name") + " " + p.s("description")).toLowerCase().contains(phrase)) {
				out.add(hit("PROMOTION", p.l("id"), p.s("name"), p.s("description"), "SHOW_PROMOTION", "PROMOTION_DETAILS_WINDOW", s().link(p.l("_photo")), null));
			}
		}
		for (Obj p : s().t("prizes")) {
			if (p.s("name").toLowerCase().contains(phrase)) {
				out.add(hit("PRIZE", p.l("id"), p.s("name"), p.s("description"), "SHOW_PRIZE", "PRIZE_DETAILS_WINDOW", s().link(p.l("_photo")), null));
			}
		}
		return c.page(out.stream().filter(h -> type == null || type.equals(h.s("type"))).collect(Collectors.toList()));
	}

	static Obj hit(String type, long id, String title, String description, String action, String window, Obj image, Obj logo) {
		return obj("objectId", String.valueOf(id), "type", type, "title", title, "description", description, "createdDate", Store.now(),
				"action", action, "windowName", window, "data", Json.write(obj("objectId", String.valueOf(id))), "image", image, "logo", logo, "count", 1);
	}
}
