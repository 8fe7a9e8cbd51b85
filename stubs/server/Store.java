// Stand-in for the app's server, used by the start and the tests: the in-memory data, its seed and
// the JSON shapes the app's models read.
package server;

import static server.Json.arr;
import static server.Json.obj;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import server.Json.Obj;

public final class Store {
	public static final String SEED_EMAIL = "jan.kowalski@example.com";
	public static final String SEED_PASSWORD = "Secret123";
	public static final String SEED_TELEPHONE = "+48600100200";
	public static final String SEED_PIN = "1234";
	/** The PIN a shop's employee draws on the user's phone: a path over the app's 3x3 dots, named a-i row by row. */
	public static final String EMPLOYEE_PIN = "adgh";

	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	final Map<String, List<Obj>> tables = new HashMap<>();
	final Map<String, Obj> sessions = new HashMap<>();
	/** Address (e-mail or telephone) to the last code or key sent to it. */
	final Map<String, String> outbox = new HashMap<>();
	/** Activation and reset keys to the user they open. */
	final Map<String, Obj> keys = new HashMap<>();
	/** Barcode pictures already drawn, by type and value. */
	final Map<String, Long> pictures = new HashMap<>();
	/** Points the server grants for actions (Common/getPointsForActions). */
	final Obj points = obj("COMPLETED_SELF_INFORMATION_POINTS_AMOUNT", 50, "CHECK_IN_POINTS_AMOUNT", 5,
			"USER_INVITATION_POINTS_AMOUNT", 100, "USER_ACCEPT_INVITATION_POINTS_AMOUNT", 50,
			"PURCHASE_POINTS_AMOUNT", 10, "POLL_ANSWER_POINTS_AMOUNT", 10);
	final String base;
	/** The newest app version published in the store, or null. */
	String latestVersion;
	long lastId = 100;

	Store(String base) {
		this.base = base;
		seed();
	}

	// ---- tables ----

	List<Obj> t(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	Obj add(String table, Obj rec) {
		if (!rec.containsKey("id")) {
			rec.put("id", ++lastId);
		}
		t(table).add(rec);
		return rec;
	}

	Obj find(String table, long id) {
		for (Obj o : t(table)) {
			if (o.l("id") == id) {
				return o;
			}
		}
		return null;
	}

	Obj get(String table, long id) {
		Obj o = find(table, id);
		if (o == null) {
			throw new StandInServer.Fail(1, "The object " + id + " does not exist.");
		}
		return o;
	}

	List<Obj> where(String table, Predicate<Obj> test) {
		return t(table).stream().filter(test).collect(Collectors.toList());
	}

	List<Obj> mine(String table, Obj user) {
		return where(table, o -> o.l("_user") == user.l("id"));
	}

	/** A record of the user's own; another user's record counts as missing. */
	Obj own(String table, Obj user, long id) {
		Obj o = get(table, id);
		if (o.l("_user") != user.l("id")) {
			throw new StandInServer.Fail(1, "The object " + id + " does not exist.");
		}
		return o;
	}

	Obj userByLogin(String login) {
		if (login == null) {
			return null;
		}
		String phone = login.replaceAll("[^0-9]", "");
		for (Obj u : t("users")) {
			if (login.equalsIgnoreCase(u.s("email")) || (!phone.isEmpty() && u.s("telephone") != null && u.s("telephone").replaceAll("[^0-9]", "").endsWith(phone) && phone.length() >= 9)) {
				return u;
			}
		}
		return null;
	}

	String openSession(Obj user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, user);
		return token;
	}

	String code(String address) {
		String code = String.format("%06d", (int) (Math.random() * 1000000));
		outbox.put(address, code);
		return code;
	}

	// ---- dates ----

	static String now() {
		return LocalDateTime.now().withNano(0).format(DATE_TIME);
	}

	static String ago(int days) {
		return LocalDateTime.now().withNano(0).minusDays(days).format(DATE_TIME);
	}

	/** Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or an unpadded "Y-M-D"; null when blank. */
	static LocalDateTime time(String text) {
		if (text == null || text.isEmpty() || "null".equals(text)) {
			return null;
		}
		String[] p = text.trim().split("[- :]");
		return LocalDateTime.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]),
				p.length > 3 ? Integer.parseInt(p[3]) : 0, p.length > 4 ? Integer.parseInt(p[4]) : 0, p.length > 5 ? Integer.parseInt(p[5]) : 0);
	}

	static String day(String text) {
		LocalDateTime t = time(text);
		return t == null ? null : t.format(DATE);
	}

	static boolean between(String date, String from, String to) {
		LocalDateTime d = time(date);
		return d != null && (from == null || !d.isBefore(time(from))) && (to == null || !d.isAfter(time(to)));
	}

	// ---- pictures ----

	long image(String name, int width, int height, String text) {
		int hash = name.hashCode();
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.85f));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.6f, 0.6f));
		g.fillOval(width / 4, height / 4, width / 2, height / 2);
		g.dispose();
		return file(name + ".png", "image/png", png(img, text), "");
	}

	/** A barcode or QR code picture of the value (format names as the app sends them). */
	long barcode(String type, String value) {
		Long known = pictures.get(type + ":" + value);
		if (known != null) {
			return known;
		}
		BarcodeFormat format = format(type) != null ? format(type) : BarcodeFormat.CODE_128;
		boolean square = format == BarcodeFormat.QR_CODE;
		try {
			BitMatrix m;
			try {
				m = new MultiFormatWriter().encode(value, format, square ? 300 : 600, square ? 300 : 200);
			} catch (Exception e) {
				m = new MultiFormatWriter().encode(value, BarcodeFormat.CODE_128, 600, 200);
			}
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < m.getWidth(); x++) {
				for (int y = 0; y < m.getHeight(); y++) {
					img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
				}
			}
			long id = file(value + ".png", "image/png", png(img, null), "");
			pictures.put(type + ":" + value, id);
			return id;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static BarcodeFormat format(String type) {
		for (BarcodeFormat f : BarcodeFormat.values()) {
			if (f.name().replace("_", "").equals(type) || (f == BarcodeFormat.ITF && "I25".equals(type))) {
				return f;
			}
		}
		return null;
	}

	/** PNG bytes; a text, when given, goes into a tEXt chunk (read back by the receipt reader). */
	static byte[] png(BufferedImage img, String text) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			byte[] b = out.toByteArray();
			if (text == null) {
				return b;
			}
			byte[] data = ("Comment\0" + text).getBytes(StandardCharsets.ISO_8859_1);
			ByteArrayOutputStream chunk = new ByteArrayOutputStream();
			chunk.write(new byte[] {(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
			chunk.write("tEXt".getBytes(StandardCharsets.ISO_8859_1));
			chunk.write(data);
			CRC32 crc = new CRC32();
			crc.update("tEXt".getBytes(StandardCharsets.ISO_8859_1));
			crc.update(data);
			long c = crc.getValue();
			chunk.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			all.write(b, 0, 33);
			all.write(chunk.toByteArray());
			all.write(b, 33, b.length - 33);
			return all.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	long file(String fileName, String type, byte[] bytes, String owner) {
		return add("files", obj("fileName", fileName, "_type", type, "_bytes", bytes, "size", bytes.length, "uploadedDate", now(), "_owner", owner)).l("id");
	}

	String url(long fileId) {
		return fileId == 0 ? null : base + "/File/show/" + fileId;
	}

	Obj link(long fileId) {
		return fileId == 0 ? null : obj("id", String.valueOf(fileId), "url", url(fileId));
	}

	Obj qr(String value) {
		long id = barcode("QRCODE", value);
		return obj("id", id, "url", url(id));
	}

	// ---- seed ----

	void seed() {
		Obj pln = obj("code", "PLN", "symbol", "zł", "numberToBasic", 100);
		add("currencies", pln.copy().with("id", 1L));
		add("countries", obj("id", 1L, "name", "Polska", "language", obj("name", "polski", "shortcut", "pl"),
				"postalCode", obj("pattern", "00-000", "validation", "^[0-9]{2}-[0-9]{3}$")));
		add("countries", obj("id", 2L, "name", "Deutschland", "language", obj("name", "Deutsch", "shortcut", "de"),
				"postalCode", obj("pattern", "00000", "validation", "^[0-9]{5}$")));
		String[][] postal = {{"00", "Warszawa", "mazowieckie"}, {"01", "Warszawa", "mazowieckie"}, {"02", "Warszawa", "mazowieckie"},
				{"03", "Warszawa", "mazowieckie"}, {"04", "Warszawa", "mazowieckie"}, {"30", "Kraków", "małopolskie"},
				{"31", "Kraków", "małopolskie"}, {"50", "Wrocław", "dolnośląskie"}, {"80", "Gdańsk", "pomorskie"}};
		for (String[] p : postal) {
			add("postal", obj("prefix", p[0], "city", p[1], "region", p[2]));
		}
		String[][] levels = {{"Standard", "standard", "0", "999"}, {"Silver", "silver", "1000", "4999"}, {"Gold", "gold", "5000", "19999"}, {"Platinum", "platinum", "20000", "2147483647"}};
		for (int i = 0; i < levels.length; i++) {
			add("levels", obj("id", (long) i + 1, "name", levels[i][0], "description", levels[i][0] + " status: from " + levels[i][2] + " points.",
					"type", levels[i][1], "min", Integer.parseInt(levels[i][2]), "max", Integer.parseInt(levels[i][3]), "hasProfits", i > 0));
			if (i > 0) {
				add("profits", obj("_level", (long) i + 1, "points", 0, "name", (5 * i) + "% off at partner shops",
						"description", "A discount for the " + levels[i][0] + " status.", "startDate", ago(30), "stopDate", ago(-365),
						"code", levels[i][1].toUpperCase() + "-" + (5 * i), "_photo", image("profit" + i, 400, 240, null)));
			}
		}
		String[] industries = {"Grocery", "Fashion", "Electronics"};
		for (int i = 0; i < industries.length; i++) {
			add("industries", obj("id", (long) i + 1, "name", industries[i]));
		}
		String[] categories = {"Food", "Home", "Transport", "Health"};
		for (int i = 0; i < categories.length; i++) {
			String n = categories[i];
			add("categories", obj("id", (long) i + 1, "name", n, "description", n + " expenses",
					"icon", link(image("cat-" + n, 96, 96, null)), "folderIcon", link(image("folder-" + n, 96, 96, null)),
					"extendedIcon", link(image("ext-" + n, 96, 96, null)), "archivedFolderIcon", link(image("arch-" + n, 96, 96, null))));
		}
		String[][] tiers = {{"Dairy"}, {"Bakery"}, {"Fruit and vegetables"}, {"Drinks"}};
		for (int i = 0; i < tiers.length; i++) {
			add("tiers", obj("id", (long) i + 1, "name", tiers[i][0], "icons", obj("active", link(image("tier-a" + i, 64, 64, null)), "inactive", link(image("tier-i" + i, 64, 64, null)))));
		}
		Object[][] products = {{"Milk", 1L, "LITER", 3.49}, {"Butter", 1L, "ITEM", 6.99}, {"Cheese", 1L, "GRAM", 0.04}, {"Eggs", 1L, "SET", 11.99},
				{"Bread", 2L, "ITEM", 4.50}, {"Rolls", 2L, "ITEM", 0.60}, {"Apples", 3L, "KILOGRAM", 3.99}, {"Bananas", 3L, "KILOGRAM", 5.49},
				{"Tomatoes", 3L, "KILOGRAM", 8.99}, {"Water", 4L, "LITER", 1.99}, {"Orange juice", 4L, "LITER", 6.49}, {"Coffee", 4L, "GRAM", 0.06}};
		for (Object[] p : products) {
			add("dictionary", obj("name", p[0], "_tier", p[1], "unit", p[2], "price", p[3]));
		}

		Object[][] companies = {
				{"Green Grocer", 1L, "ul. Puławska 12, Warszawa", "CASH_POINT", "Fresh food from local farms.", "#4CAF50"},
				{"Urban Wear", 2L, "ul. Marszałkowska 100, Warszawa", "CASH_REBATE", "Clothes for the city.", "#3F51B5"},
				{"Volt Electronics", 3L, "ul. Targowa 50, Warszawa", "CASH_POINT", "Phones, laptops and cables.", "#FF9800"}};
		double[][] shops = {{52.1935, 21.0340}, {52.2319, 20.9842}, {52.2297, 21.0122}, {52.2500, 21.0350}};
		String[] shopNames = {"Mokotów", "Wola", "Centrum", "Praga"};
		int[] shopCompany = {1, 1, 2, 3};
		for (int i = 0; i < companies.length; i++) {
			Object[] c = companies[i];
			String n = (String) c[0];
			add("companies", obj("id", (long) i + 1, "name", n, "_industry", c[1], "address", c[2], "description", c[4], "_program", c[3],
					"_color", c[5], "_logo", image("logo-" + n, 200, 200, null), "_cover", image("cover-" + n, 720, 360, null),
					"_card", image("card-" + n, 540, 340, null), "latitude", shops[i == 0 ? 0 : i + 1][0], "longitude", shops[i == 0 ? 0 : i + 1][1],
					"_rules", "<h1>" + n + " programme rules</h1><p>Points are granted for every purchase.</p>",
					"_policy", "<h1>" + n + " privacy policy</h1><p>We process your data to run the programme.</p>",
					"isTapOnPaymentEnabled", i == 0, "isPeselRequired", i == 2, "_joinForm", i == 0,
					"_rebates", i == 1 ? arr(obj("value", 5, "amountMin", 0, "amountMax", 500), obj("value", 10, "amountMin", 500, "amountMax", 1000000)) : arr(),
					"_pointsPerUnit", i == 1 ? 0 : 1, "_checkIn", 5));
			add("tabs", obj("_company", (long) i + 1, "name", "About " + n, "url", base + "/Content/about/" + (i + 1)));
		}
		for (int i = 0; i < shops.length; i++) {
			Obj co = find("companies", shopCompany[i]);
			add("shops", obj("id", (long) i + 1, "_company", (long) shopCompany[i], "name", co.s("name") + " " + shopNames[i],
					"address", i == 0 ? co.s("address") : "ul. " + shopNames[i] + " " + (i + 3) + ", Warszawa", "telephone", "+4822600000" + i,
					"latitude", shops[i][0], "longitude", shops[i][1], "city", obj("id", 1L, "name", "Warszawa")));
		}
		Object[][] promotions = {
				{1L, "Fresh apples 20% off", "All apples 20% cheaper this week.", "CASH_REBATE", 0, 20.0},
				{1L, "Double points on dairy", "Every dairy product earns twice the points.", "LOYALTY_POINTS", 20, 2.0},
				{2L, "Summer sale", "Up to 50% off summer clothes.", "CASH_REBATE", 0, 50.0},
				{3L, "Cable for free", "A USB cable free with every phone.", "FREE_PRODUCT", 0, 1.0}};
		for (Object[] p : promotions) {
			add("promotions", obj("_company", p[0], "name", p[1], "description", p[2], "_bonus", p[3], "points", p[4], "_bonusValue", p[5], "plannedSalesQuantity", 100,
					"startDate", ago(7), "saleStartDate", ago(7), "stopDate", ago(-21), "_photo", image("promo-" + p[1], 720, 400, null)));
		}
		Object[][] prizes = {
				{1L, "Coffee mug", "A mug with the Green Grocer logo.", 100, "NORMAL", 0.0, true, true},
				{1L, "Gift card 20 zł", "20 zł to spend at Green Grocer.", 200, "TAPON_DEPOSIT", 20.0, false, false},
				{2L, "Tote bag", "A cotton bag delivered to your home.", 150, "ONLINE", 0.0, false, true},
				{3L, "USB cable", "A 1 m USB-C cable.", 80, "NORMAL", 0.0, true, false}};
		for (Object[] p : prizes) {
			add("prizes", obj("_company", p[0], "name", p[1], "description", p[2], "points", p[3], "type", p[4], "value", p[5],
					"isExchangeableLocally", p[6], "isExchangeableLocallyViaUserMobileDevice", p[6], "isExchangeableRemotely", !(Boolean) p[6],
					"hasDeliveryToHome", p[7], "hasDeliveryToShop", p[6], "_photo", image("prize-" + p[1], 400, 400, null)));
		}
		Object[][] rewards = {{1L, "Organic milk", 10}, {1L, "Rye bread", 8}, {2L, "Cotton T-shirt", 0}, {3L, "Phone case", 0}};
		for (Object[] r : rewards) {
			add("rewards", obj("_company", r[0], "name", r[1], "description", r[1] + " from our own brand.", "points", r[2], "_photo", image("product-" + r[1], 400, 400, null)));
		}
		Object[][] codes = {{1L, "WELCOME10", "EXTERNAL", "10 zł welcome discount"}, {2L, "URBAN5", "EXTERNAL", "5% off one purchase"},
				{3L, "VOLT15", "INTERNAL", "15% off accessories"}};
		for (Object[] c : codes) {
			add("codes", obj("_company", c[0], "value", c[1], "source", c[2], "name", c[3], "description", c[3] + ", valid once.",
					"startDate", ago(10), "stopDate", ago(-60), "isEmployeeAuthorizationRequired", "INTERNAL".equals(c[2])));
		}
		String[] couponCategories = {"Food", "Fashion", "Electronics"};
		for (int i = 0; i < couponCategories.length; i++) {
			add("couponCategories", obj("id", (long) i + 1, "name", couponCategories[i]));
		}
		add("coupons", obj("_company", 1L, "_category", 1L, "type", "CODE", "title", "Coffee 50% off", "endDate", ago(-30), "_code", "COFFEE50"));
		add("coupons", obj("_company", 2L, "_category", 2L, "type", "LINK", "title", "Free delivery", "endDate", ago(-30), "url", base + "/Content/coupon/free-delivery"));
		add("coupons", obj("_company", 3L, "_category", 3L, "type", "IMAGE", "title", "Headphones 30% off", "endDate", ago(-30), "_image", image("coupon-headphones", 600, 300, null)));
		for (int c = 1; c <= 2; c++) {
			for (int i = 0; i < 2; i++) {
				Obj issue = add("issues", obj("_company", (long) c, "name", (i == 0 ? "Weekly deals " : "Catalogue ") + find("companies", c).s("name"),
						"description", "Offers valid for two weeks.", "startDate", LocalDate.now().minusDays(7 * i).format(DATE), "stopDate", LocalDate.now().plusDays(14 - 7 * i).format(DATE)));
				for (int p = 0; p < 3; p++) {
					add("pages", obj("_issue", issue.l("id"), "_file", image("page-" + c + "-" + i + "-" + p, 600, 850, null), "width", 600, "height", 850));
				}
			}
		}
		add("rules", obj("id", 1L, "createdDate", ago(90), "expirationDate", null, "description", "Rules of the TapOn programme",
				"changelog", arr(), "data", "<h1>Rules</h1><p>1. The programme is free.</p><p>2. Points are granted for purchases in partner shops.</p>"));
		add("help", obj("title", "Points", "description", "How do I collect points?", "open", false,
				"questions", arr(obj("id", 1L, "value", "Where did you shop?", "open", false, "answers", arr(
						obj("id", 1L, "value", "In a partner shop", "solution", obj("id", 1L, "content", "Scan the receipt to collect points.", "mobileWindowName", "SCAN_COMPANY_RECEIPT_WINDOW")),
						obj("id", 2L, "value", "Online", "solution", obj("id", 2L, "content", "Online purchases earn points after delivery.")))))));
		add("help", obj("title", "Account", "description", "How do I change my password?", "open", false, "questions", arr(),
				"solution", obj("id", 3L, "content", "Open the settings and choose Change password.", "mobileWindowName", "CHANGE_PASSWORD_WINDOW")));
		add("texts", obj("id", 1L, "about", "<h1>TapOn</h1><p>Loyalty programmes, receipts and shopping lists in one app.</p>",
				"policy", "<h1>Privacy policy</h1><p>Your data is used to run the programme and is never sold.</p>",
				"administrator", "<h1>Personal data administrator</h1><p>The operator of the programme administers your personal data.</p>"));
		long slideImage = image("slide-summer", 720, 1080, null);
		add("slides", obj("id", 1L, "text", "Summer offers in partner shops", "image", obj("id", String.valueOf(slideImage), "url", url(slideImage), "width", 720, "height", 1080),
				"shapes", arr(obj("definition", obj("x", 0.1, "y", 0.7, "width", 0.8, "height", 0.2),
						"action", obj("type", "SHOW_WINDOW", "data", Json.write(obj("windowName", "PROMOTIONS_WINDOW")), "timeout", 0, "isTimerVisible", false))),
				"action", obj("type", "SHOW_WINDOW", "data", Json.write(obj("windowName", "PROMOTIONS_WINDOW")), "timeout", 0, "isTimerVisible", false),
				"selfInvokeAction", obj("type", "SHOW_WINDOW", "data", Json.write(obj("windowName", "MAIN_WINDOW")), "timeout", 15000, "isTimerVisible", true)));

		Obj jan = newUser(SEED_EMAIL, null, SEED_PASSWORD, true);
		jan.with("telephone", SEED_TELEPHONE).with("hasConfirmedTelephone", true).with("fullName", "Jan Kowalski").with("gender", "MALE")
				.with("birthDate", "1990-05-07").with("postalCode", "00-001").with("address", "ul. Prosta 1").with("_pin", SEED_PIN)
				.with("_country", 1L).with("_currentCountry", 1L).with("city", obj("id", 1L, "name", "Warszawa")).with("region", obj("id", 1L, "name", "mazowieckie"));
		long id = jan.l("id");
		join(jan, find("companies", 1));
		join(jan, find("companies", 2));
		op(id, 0, 0, "COMPLETED_SELF_INFORMATION", points.l("COMPLETED_SELF_INFORMATION_POINTS_AMOUNT"), 0, "Profile completed");
		op(id, 1, 1, "PURCHASE", 180, 180.0, "Purchase at Green Grocer Mokotów");
		op(id, 0, 0, "PURCHASE", 1200, 0, "Points for receipts");
		op(id, 2, 3, "PURCHASE", 0, 260.0, "Purchase at Urban Wear Centrum");
		op(id, 1, 0, "TAPON_DEPOSIT", 0, 100.0, "Gift card top-up");
		add("discounts", obj("_user", id, "_company", 3L, "value", 10.0, "startDate", ago(5), "stopDate", ago(-25), "isDisposable", false, "comment", "Your VIP rebate"));
		add("assignments", obj("_user", id, "id", "A-" + id + "-1", "assignmentDate", ago(40), "_shop", 1L));
		Obj folder = add("folders", obj("_user", id, "name", "Groceries", "parentId", 0L, "createdDate", ago(20), "_category", 1L, "isArchived", false));
		long receipt = image("receipt-1", 360, 720, "Green Grocer Mokotów TOTAL 42.50");
		add("items", obj("_user", id, "_folder", folder.l("id"), "_file", receipt, "fileName", "Receipt Green Grocer", "createdDate", ago(2),
				"uploadedDate", ago(2), "value", 42.5, "type", "RECEIPT", "isWarranty", false, "isArchived", false, "latitude", 52.1935, "longitude", 21.0340));
		add("folders", obj("_user", id, "name", "Home", "parentId", 0L, "createdDate", ago(15), "_category", 2L, "isArchived", false));
		Obj list = add("lists", obj("_user", id, "name", "Weekend", "updateDate", now(), "periodType", "DISPOSABLE", "_members", new ArrayList<>(List.of(id))));
		add("listItems", obj("_list", list.l("id"), "name", "Milk", "quantity", 2.0, "unit", "LITER", "price", 3.49, "_tier", 1L, "comment", "", "isPurchased", false));
		add("listItems", obj("_list", list.l("id"), "name", "Bread", "quantity", 1.0, "unit", "ITEM", "price", 4.5, "_tier", 2L, "comment", "wholemeal", "isPurchased", true));
		add("cards", obj("_user", id, "_issuer", "City Library", "fileId", 0L, "fingerprint", "", "type", "EXTERNAL", "_codeType", "EAN13", "_code", "5901234123457"));
		add("messages", obj("_user", id, "_company", 1L, "subject", "Welcome to Green Grocer", "createdDate", ago(3), "isRead", false,
				"body", "<p>Thank you for joining.</p><p><img src=\"/File/show/" + find("companies", 1).l("_cover") + "\"></p><p><a href=\"/Content/about/1\">About us</a></p>"));
		Obj poll = add("polls", obj("title", "How do you like our shop?", "createdDate", ago(1), "startDate", ago(1), "stopDate", ago(-30), "pointsForResponse", 10,
				"questions", arr(obj("id", 1L, "value", "Rate the fruit section", "isMultipleChoiceEnabled", false, "isCustomAnswerEnabled", true,
						"answers", arr(obj("id", 1L, "value", "Great"), obj("id", 2L, "value", "Good"), obj("id", 3L, "value", "Poor"))))));
		add("messages", obj("_user", id, "_company", 1L, "subject", "A short survey", "createdDate", ago(1), "isRead", false, "_poll", poll.l("id"),
				"body", "<p>Answer one question and get " + poll.l("pointsForResponse") + " points.</p>"));
	}

	Obj newUser(String email, String telephone, String password, boolean active) {
		long id = ++lastId;
		Obj u = add("users", obj("id", id, "email", email, "telephone", telephone, "_password", password, "_active", active,
				"_rule", currentRule(), "referralCode", "TAP" + id, "localizerState", "UNKNOWN", "gender", "UNKNOWN",
				"hasConfirmedEmail", email != null, "hasConfirmedTelephone", false, "isMobileFastAccessPanelEnabled", false,
				"hasMarketingOffersViaEmailEnabled", false, "hasMarketingOffersViaSmsEnabled", false, "_country", 1L, "_currentCountry", 1L));
		for (String channel : new String[] {"EMAIL", "SMS", "PUSH_NOTIFICATION"}) {
			add("filters", obj("_user", id, "_company", -1L, "socialServiceType", channel, "isEnabled", true));
		}
		op(id, 0, 0, "REGISTRATION", 0, 0, "Registration");
		for (Obj list : t("lists")) {
			if (list.<Obj>a("_pending").removeIf(p -> p.s("identificator").equalsIgnoreCase(email) || p.s("identificator").equals(telephone))) {
				list.<Long>a("_members").add(id);
			}
		}
		return u;
	}

	long currentRule() {
		return t("rules").stream().mapToLong(r -> r.l("id")).max().orElse(0);
	}

	void join(Obj user, Obj company) {
		if (user.<Long>a("_joined").contains(company.l("id"))) {
			return;
		}
		user.<Long>a("_joined").add(company.l("id"));
		for (String channel : new String[] {"EMAIL", "SMS", "TAPON", "PUSH_NOTIFICATION"}) {
			add("filters", obj("_user", user.l("id"), "_company", company.l("id"), "socialServiceType", channel, "isEnabled", true));
		}
		op(user.l("id"), company.l("id"), 0, "USER_JOIN", 0, 0, "Joined " + company.s("name"));
	}

	Obj op(long user, long company, long shop, String type, long points, double value, String comment) {
		return add("ops", obj("_user", user, "_company", company, "_shop", shop, "type", type, "points", points, "value", value, "comment", comment, "createdDate", now()));
	}

	// ---- sums the app shows ----

	long companyPoints(Obj user, long company) {
		return user == null ? 0 : mine("ops", user).stream().filter(o -> o.l("_company") == company).mapToLong(o -> o.l("points")).sum();
	}

	long taponPoints(Obj user) {
		return companyPoints(user, 0);
	}

	double sum(Obj user, long company, String... types) {
		List<String> t = List.of(types);
		return user == null ? 0 : mine("ops", user).stream().filter(o -> o.l("_company") == company && t.contains(o.s("type"))).mapToDouble(o -> o.d("value")).sum();
	}

	static final String[] DEPOSIT_OPS = {"TAPON_DEPOSIT", "TAPON_PAYMENT", "TAPON_INTERNAL_OUTGOING_TRANSFER", "TAPON_INTERNAL_INCOMING_TRANSFER"};

	double deposit(Obj user, long company) {
		return sum(user, company, DEPOSIT_OPS);
	}

	double spent(Obj user, long company) {
		return sum(user, company, "PURCHASE", "CARD_PAYMENT") - sum(user, company, "TAPON_PAYMENT");
	}

	Obj level(long points) {
		for (Obj l : t("levels")) {
			if (points >= l.l("min") && points <= l.l("max")) {
				return l;
			}
		}
		return t("levels").get(0);
	}

	// ---- views: the JSON each model of the app reads ----

	Obj currency() {
		return find("currencies", 1).copy();
	}

	Obj country(long id) {
		return find("countries", id);
	}

	Obj profile(Obj u) {
		long points = taponPoints(u);
		Obj inviter = u.l("_inviter") == 0 ? null : find("users", u.l("_inviter"));
		boolean complete = u.s("fullName") != null && u.s("birthDate") != null && u.s("postalCode") != null && !"UNKNOWN".equals(u.s("gender"));
		return u.copy().with("points", points).with("latitude", u.d("latitude")).with("longitude", u.d("longitude"))
				.with("unreadMessagesCount", mine("messages", u).stream().filter(m -> !m.b("isRead")).count())
				.with("fastAccessPanelState", 0).with("hasCompletedSelfInformation", complete).with("isBusinessAdministrator", false)
				.with("hasPin", u.s("_pin") != null).with("hasAcceptedRule", u.l("_rule") >= currentRule())
				.with("hasPesel", u.s("_pesel") != null).with("hasConfirmedPesel", u.s("_pesel") != null)
				.with("country", country(u.l("_country"))).with("currentCountry", country(u.l("_currentCountry")))
				.with("social", obj("facebook", obj("isConnected", u.s("_facebook") != null)))
				.with("avatar", u.l("_avatar") == 0 ? null : obj("url", url(u.l("_avatar")), "fileId", u.l("_avatar"), "options", u.get("_avatarOptions")))
				.with("qrCode", qr(u.s("referralCode"))).with("currency", currency())
				.with("inviter", inviter == null ? null : obj("email", inviter.s("email"), "avatar", inviter.l("_avatar") == 0 ? null : obj("url", url(inviter.l("_avatar")))))
				.with("statuses", t("levels"));
	}

	Obj contact(Obj u, boolean owner) {
		String name = u.s("fullName") != null ? u.s("fullName") : u.s("email") != null ? u.s("email") : u.s("telephone");
		return obj("id", u.l("id"), "name", name, "fullName", u.s("fullName"), "email", u.s("email"), "telephone", u.s("telephone"),
				"isOwner", owner, "avatar", link(u.l("_avatar")));
	}

	Obj company(Obj c, Obj user) {
		long id = c.l("id");
		List<Obj> shops = where("shops", s -> s.l("_company") == id);
		boolean favourite = user != null && user.<Long>a("_favourites").contains(id);
		Obj discount = user == null ? null : where("discounts", d -> d.l("_user") == user.l("id") && d.l("_company") == id).stream().findFirst().orElse(null);
		return c.copy().with("spentMoney", spent(user, id)).with("spentMoneyInPending", 0.0).with("deposit", deposit(user, id))
				.with("hasTransactions", user != null && mine("ops", user).stream().anyMatch(o -> o.l("_company") == id && !"USER_JOIN".equals(o.s("type"))))
				.with("isCorrectionEnabled", false).with("isTapOnPaymentViaMobileDeviceEnabled", c.b("isTapOnPaymentEnabled"))
				.with("hasPermissionToReadPesel", user != null && user.<Long>a("_peselCompanies").contains(id))
				.with("hasCustomRules", c.s("_rules") != null).with("hasCustomPrivacyPolicy", c.s("_policy") != null)
				.with("hasActivePromotionalCodes", where("codes", k -> k.l("_company") == id && k.get("_usedAt") == null).size() > 0)
				.with("logo", link(c.l("_logo"))).with("cover", link(c.l("_cover"))).with("card", obj("cover", link(c.l("_card"))))
				.with("city", obj("id", 1L, "name", "Warszawa")).with("paymax", obj("isEnabled", c.b("isTapOnPaymentEnabled"), "additionalPercentageProfitForCardPayment", 0))
				.with("social", obj("facebook", obj("pointsForLikeFanPage", 0, "hasFanPage", false, "userLikeFanPage", false, "fanPageUrl", null)))
				.with("messages", obj("afterSettingPesel", "Your PESEL will be confirmed by " + c.s("name") + ".", "beforeIdentityConfirmation", c.s("name") + " needs to read your PESEL."))
				.with("customDiscount", discount).with("currency", currency()).with("industry", find("industries", c.l("_industry")))
				.with("loyaltyProgram", program(c, user))
				.with("tabs", where("tabs", t -> t.l("_company") == id).stream().map(t -> t.copy().with("company", obj("id", id, "name", c.s("name")))).collect(Collectors.toList()))
				.with("shopsCount", shops.size()).with("numberOfShops", shops.size()).with("hasFavouriteShops", favourite)
				.with("isFavourite", favourite).with("firstShopId", shops.isEmpty() ? 0L : shops.get(0).l("id"));
	}

	Obj program(Obj c, Obj user) {
		long id = c.l("id");
		long points = companyPoints(user, id);
		List<Obj> prizes = where("prizes", p -> p.l("_company") == id);
		double spent = spent(user, id);
		int discount = 0;
		for (Obj r : c.<Obj>a("_rebates")) {
			if (spent >= r.d("amountMin") && spent < r.d("amountMax")) {
				discount = (int) r.l("value");
			}
		}
		String type = c.s("_program");
		return obj("type", type, "points", points, "pointsInPending", 0, "discount", discount, "pointsForCheckIn", c.l("_checkIn"),
				"prizesCount", prizes.size(), "prizesCountWhichUserCanAfford", prizes.stream().filter(p -> p.l("points") <= points).count(),
				"isBasedOnPoints", type.contains("POINT"), "isBasedOnRebate", type.contains("REBATE"), "isBasedOnProduct", type.startsWith("PRODUCT"),
				"isReceiptsScannerEnabled", true, "hasDefinedProducts", where("rewards", r -> r.l("_company") == id).size() > 0,
				"hasDefinedPrizes", !prizes.isEmpty(), "hasDefinedPromotions", where("promotions", p -> p.l("_company") == id).size() > 0,
				"hasJoinForm", c.b("_joinForm"), "isJoined", user != null && user.<Long>a("_joined").contains(id),
				"hasFilledJoinForm", user != null && user.<Long>a("_forms").contains(id), "description", c.s("description"),
				"cover", link(c.l("_cover")), "products", arr(),
				"options", obj("POINTS_FOR_BASIC_MONETARY_UNIT", c.l("_pointsPerUnit"), "CHECK_IN_POINTS_AMOUNT", c.l("_checkIn"), "USER_JOIN_POINTS_AMOUNT", 0, "MINIMAL_TRANSACTION_VALUE", 1),
				"groups", arr(), "rebates", c.get("_rebates"));
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	Obj place(Obj s, Obj user, Double lat, double lon) {
		Obj c = find("companies", s.l("_company"));
		Obj hours = obj("openingHours", "08:00", "closingHours", "21:00");
		int hour = LocalDateTime.now().getHour();
		return s.copy().with("distance", lat == null ? -1 : (int) distance(lat, lon, s.d("latitude"), s.d("longitude")))
				.with("isFavourite", user != null && user.<Long>a("_favourites").contains(c.l("id")))
				.with("company", company(c, user))
				.with("social", obj("facebook", obj("isCheckInPossible", user != null, "pointsCollectedInLastHour", checkInsLastHour(user, s.l("id")) * c.l("_checkIn"), "maximalDistanceForCheckIn", 200)))
				.with("businessHours", obj("isOpen", hour >= 8 && hour < 21, "monday", hours, "tuesday", hours, "wednesday", hours, "thursday", hours, "friday", hours, "saturday", hours, "sunday", null));
	}

	long checkInsLastHour(Obj user, long shop) {
		String hourAgo = LocalDateTime.now().minusHours(1).format(DATE_TIME);
		return user == null ? 0 : mine("ops", user).stream().filter(o -> "CHECK_IN".equals(o.s("type")) && o.l("_shop") == shop && o.s("createdDate").compareTo(hourAgo) >= 0).count();
	}

	Obj promotion(Obj p, Obj user) {
		String now = now();
		Obj c = find("companies", p.l("_company"));
		return p.copy().with("isActive", p.s("startDate").compareTo(now) <= 0 && p.s("stopDate").compareTo(now) >= 0)
				.with("isFavourite", user != null && user.<Long>a("_likedPromotions").contains(p.l("id")))
				.with("photo", link(p.l("_photo"))).with("qrCode", qr("PROMOTION-" + p.l("id"))).with("company", company(c, user))
				.with("shop", obj()).with("bonuses", arr(obj("id", p.l("id"), "type", p.s("_bonus"), "price", 0, "value", p.d("_bonusValue"),
						"rebate", p.s("_bonus").equals("CASH_REBATE") ? p.d("_bonusValue") : 0, "quantity", p.s("_bonus").equals("FREE_PRODUCT") ? 1 : 0)));
	}

	Obj prize(Obj p, Obj user) {
		return p.copy().with("photo", link(p.l("_photo"))).with("qrCode", qr("PRIZE-" + p.l("id"))).with("company", company(find("companies", p.l("_company")), user));
	}

	Obj code(Obj k, Obj user) {
		String now = now();
		boolean owned = user != null && k.l("_owner") == user.l("id");
		boolean used = k.get("_usedAt") != null;
		boolean expired = k.s("stopDate").compareTo(now) < 0;
		boolean taken = k.l("_owner") != 0 && !owned;
		String reason = used ? "The code has been used." : expired ? "The code has expired." : taken ? "The code belongs to another user." : null;
		return k.copy().with("isOwned", owned).with("isUsed", used).with("usageDate", k.get("_usedAt")).with("isAvailable", reason == null)
				.with("unavailabilityReason", reason).with("company", company(find("companies", k.l("_company")), user)).with("qrCode", qr(k.s("value")));
	}

	Obj folder(Obj f, Obj user) {
		List<Obj> items = where("items", i -> i.l("_folder") == f.l("id"));
		String month = LocalDate.now().withDayOfMonth(1).format(DATE);
		Obj budget = budgetOf(user);
		Obj category = find("categories", f.l("_category"));
		return f.copy().with("value", items.stream().mapToDouble(i -> value(i)).sum())
				.with("monthlyValue", items.stream().filter(i -> date(i).compareTo(month) >= 0).mapToDouble(i -> value(i)).sum())
				.with("purchaseCategory", category).with("isInExtendedBudget", budget != null && budget.<Long>a("_folders").contains(f.l("id")))
				.with("isOwner", user != null && f.l("_user") == user.l("id"));
	}

	static double value(Obj item) {
		return item.containsKey("value") ? item.d("value") : 0;
	}

	static String date(Obj item) {
		return item.s("customCreatedDate") != null ? item.s("customCreatedDate") : item.s("createdDate");
	}

	Obj item(Obj i, Obj user) {
		Obj f = find("folders", i.l("_folder"));
		Obj owner = find("users", i.l("_user"));
		boolean manual = "ADDED_MANUALLY".equals(i.s("type"));
		return i.copy().with("storageItemId", i.l("id")).with("url", manual ? null : url(i.l("_file")))
				.with("size", i.l("_file") == 0 ? 0 : find("files", i.l("_file")).l("size")).with("state", "VALID")
				.with("isLinkFile", i.b("_copy")).with("folder", f == null ? null : folder(f, user))
				.with("receipt", obj("isPossibleToEarnPoints", "RECEIPT".equals(i.s("type")) && i.get("_receipt") == null, "isInQuarantine", false))
				// the app reads an owner as "someone else's file" (shared budgets): the user's own files have none
				.with("owner", owner == null || (user != null && owner.l("id") == user.l("id")) ? null : obj("name", contact(owner, false).s("name")))
				.with("archiver", i.b("isArchived") && owner != null ? contact(owner, false).s("name") : null);
	}

	Obj budgetOf(Obj user) {
		if (user == null) {
			return null;
		}
		for (Obj b : t("budgets")) {
			if (b.<Long>a("_members").contains(user.l("id"))) {
				return b;
			}
		}
		return null;
	}

	/** The first day of the budget's current period (its payday in this or the last month). */
	static String periodStart(Obj b) {
		LocalDate today = LocalDate.now();
		int payday = (int) Math.max(1, Math.min(28, b.l("payday")));
		LocalDate start = today.withDayOfMonth(payday);
		return (start.isAfter(today) ? start.minusMonths(1) : start).format(DATE);
	}

	Obj budget(Obj b, Obj user) {
		String start = periodStart(b);
		List<Obj> folders = new ArrayList<>();
		for (Long fid : b.<Long>a("_folders")) {
			Obj f = find("folders", fid);
			if (f != null) {
				List<Obj> items = where("items", i -> i.l("_folder") == fid);
				folders.add(obj("id", fid, "value", items.stream().mapToDouble(Store::value).sum(),
						"spentMoney", items.stream().filter(i -> date(i).compareTo(start) >= 0).mapToDouble(Store::value).sum(), "folder", folder(f, user)));
			}
		}
		List<Obj> costs = b.a("costs");
		double fixed = costs.isEmpty() ? b.d("fixedCosts") : costs.stream().mapToDouble(c -> c.d("value")).sum();
		List<Obj> participants = new ArrayList<>();
		for (Long m : b.<Long>a("_members")) {
			participants.add(contact(find("users", m), m == b.l("_user")));
		}
		List<Obj> sent = where("invites", i -> i.l("_budget") == b.l("id")).stream()
				.map(i -> obj("id", i.l("id"), "name", i.s("recipient"), "email", i.s("email"), "telephone", i.s("telephone"), "inviter", i.s("inviter"),
						"recipient", i.s("recipient"), "isOwner", false)).collect(Collectors.toList());
		return b.copy().with("fixedCosts", fixed).with("folders", folders).with("participants", participants).with("invitations", sent)
				.with("newInvitations", invitesFor(user).stream().map(i -> obj("id", i.l("id"), "inviter", i.s("inviter"), "recipient", i.s("recipient"))).collect(Collectors.toList()))
				.with("additionalIncomes", where("incomes", i -> i.l("_budget") == b.l("id")));
	}

	List<Obj> invitesFor(Obj user) {
		return where("invites", i -> (i.s("email") != null && i.s("email").equalsIgnoreCase(user.s("email")))
				|| (i.s("telephone") != null && user.s("telephone") != null && userByLogin(i.s("telephone")) == user));
	}

	Obj wish(Obj w) {
		List<Obj> savings = where("savings", s -> s.l("_wish") == w.l("id"));
		double saved = savings.stream().mapToDouble(s -> s.d("value")).sum();
		return w.copy().with("savingsAmount", saved).with("isCompleted", saved >= w.d("value")).with("photo", link(w.l("_photo"))).with("savings", savings);
	}

	Obj checklist(Obj l, Obj user) {
		List<Obj> items = where("listItems", i -> i.l("_list") == l.l("id"));
		List<Obj> members = new ArrayList<>();
		for (Long m : l.<Long>a("_members")) {
			Obj u = find("users", m);
			members.add(obj("id", m, "name", contact(u, false).s("name"), "identificator", u.s("email") != null ? u.s("email") : u.s("telephone"),
					"isOwner", m == l.l("_user"), "avatar", link(u.l("_avatar"))));
		}
		for (Obj pending : l.<Obj>a("_pending")) {
			members.add(pending);
		}
		return l.copy().with("isOwner", user != null && l.l("_user") == user.l("id"))
				.with("isClosed", !items.isEmpty() && items.stream().allMatch(i -> i.b("isPurchased")))
				.with("expectedTotalPurchaseAmount", items.stream().mapToDouble(i -> i.d("price") * i.d("quantity")).sum())
				.with("reminder", l.get("_atDate") == null && l.get("_atPlace") == null ? null : obj("atDate", l.get("_atDate"), "atPlace", l.get("_atPlace")))
				.with("items", items.stream().map(this::listItem).collect(Collectors.toList())).with("sharedWith", members);
	}

	Obj listItem(Obj i) {
		Obj known = where("dictionary", d -> d.s("name").equalsIgnoreCase(i.s("name"))).stream().findFirst().orElse(null);
		return i.copy().with("category", find("tiers", i.l("_tier"))).with("baseUnit", known == null ? "ITEM" : known.s("unit"))
				.with("isSellAsPackage", false);
	}

	Obj message(Obj m, Obj user) {
		Obj poll = find("polls", m.l("_poll"));
		Obj view = m.copy().with("company", company(find("companies", m.l("_company")), user)).with("shop", null).with("attachment", null);
		if (poll != null) {
			List<Obj> answers = where("answers", a -> a.l("_poll") == poll.l("id") && a.l("_user") == user.l("id"));
			List<Obj> questions = new ArrayList<>();
			for (Obj q : poll.<Obj>a("questions")) {
				questions.add(q.copy().with("userAnswers", answers.stream().filter(a -> a.l("_question") == q.l("id")).collect(Collectors.toList())));
			}
			view.with("poll", poll.copy().with("isAnswered", !answers.isEmpty()).with("questions", questions));
		}
		return view;
	}

	Obj activity(Obj o) {
		Obj c = find("companies", o.l("_company"));
		boolean cash = o.l("points") == 0 && o.d("value") != 0;
		return o.copy().with("title", o.s("comment")).with("value", cash ? String.valueOf(o.d("value")) : String.valueOf(o.l("points")))
				.with("valueType", cash ? "CASH" : o.l("points") != 0 ? "POINTS" : "NONE")
				.with("company", obj("id", o.l("_company"), "currency", currency())).with("image", c == null ? null : link(c.l("_logo")))
				.with("items", find("shops", o.l("_shop")) == null ? arr() : arr(obj("key", "Shop", "value", find("shops", o.l("_shop")).s("name"), "valueType", "TEXT")));
	}
}
