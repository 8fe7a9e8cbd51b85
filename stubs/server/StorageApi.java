// Stand-in for the app's server, used by the start and the tests: receipt folders and files,
// receipts for points, statistics, the shared budget and savings goals.
package server;

import static server.Json.arr;
import static server.Json.obj;
import static server.StandInServer.on;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import server.Json.Obj;
import server.StandInServer.Call;
import server.StandInServer.Fail;

final class StorageApi {
	static Store s() {
		return StandInServer.store;
	}

	static void register() {
		on(c -> listing(c), "Account/Storage/Folder/listing");
		on(c -> s().folder(folder(c.user(), c.id()), c.user()), "Account/Storage/Folder/get");
		on(c -> {
			Obj u = c.user();
			Obj f = s().add("folders", obj("_user", u.l("id"), "name", c.req("name"), "parentId", 0L, "createdDate", Store.now(),
					"_category", c.l("purchaseCategoryId") == 0 ? 0L : s().get("categories", c.l("purchaseCategoryId")).l("id"), "isArchived", false));
			Obj budget = s().budgetOf(u);
			if (c.b("addToExtendedBudget") && budget != null) {
				budget.<Long>a("_folders").add(f.l("id"));
				BudgetApi.log(budget, u, "ADD_FOLDER", f.s("name"), f.l("id"));
			}
			return s().folder(f, u);
		}, "Account/Storage/Folder/add");
		on(c -> folder(c.user(), c.id()).with("name", c.req("name")) != null, "Account/Storage/Folder/rename");
		on(c -> folder(c.user(), c.id()).with("_category", s().get("categories", Long.parseLong(c.req("purchaseCategoryId"))).l("id")) != null, "Account/Storage/Folder/setPurchaseCategory");
		on(c -> folder(c.user(), c.id()).with("_category", 0L) != null, "Account/Storage/Folder/unsetPurchaseCategory");
		on(c -> removeFolders(c.user(), List.of(c.id())), "Account/Storage/Folder/remove");
		on(c -> removeFolders(c.user(), c.ids("ids")), "Account/Storage/Folders/remove");
		on(c -> archive(c.user(), c.ids("ids"), "folders", true), "Account/Storage/Folders/markAsArchived");
		on(c -> archive(c.user(), c.ids("ids"), "folders", false), "Account/Storage/Folders/markAsUnarchived");
		on(c -> archive(c.user(), c.ids("ids"), "items", true), "Account/Storage/Folder/Files/markAsArchived");
		on(c -> archive(c.user(), c.ids("ids"), "items", false), "Account/Storage/Folder/Files/markAsUnarchived");

		on(c -> {
			Obj u = c.user();
			if (c.file == null) {
				throw new Fail(1, "No file was sent.");
			}
			Obj f = folder(u, Long.parseLong(c.req("folderId")));
			long file = s().file(c.fileName, type(c.fileName), c.file, u.s("id"));
			Double amount = Receipts.amount(c.file);
			Obj item = newItem(c, u, f, file, c.fileName, "RECEIPT");
			if (amount != null) {
				item.put("value", amount);
			}
			return s().item(item, u);
		}, "Account/Storage/Folder/File/upload");
		on(c -> {
			Obj u = c.user();
			Obj receipt = s().own("receipts", u, c.id());
			Obj item = newItem(c, u, folder(u, Long.parseLong(c.req("folderId"))), receipt.l("_file"), s().find("files", receipt.l("_file")).s("fileName"), "RECEIPT");
			item.with("value", receipt.get("_value")).with("_receipt", receipt.l("id"));
			return s().item(item, u);
		}, "Company/Shop/Receipt/copyToStorage");
		on(c -> {
			Obj u = c.user();
			Obj item = newItem(c, u, folder(u, Long.parseLong(c.req("folderId"))), 0, c.req("name"), "ADDED_MANUALLY");
			item.put("value", c.d("value"));
			return s().item(item, u);
		}, "Account/Storage/Folder/File/add");
		on(c -> s().item(item(c.user(), c.id()), c.user()), "Account/Storage/Folder/File/get");
		on(c -> {
			Obj u = c.user();
			Obj i = item(u, c.id());
			if (c.s("name") != null) {
				i.put("fileName", c.s("name"));
			}
			if (c.s("customValue") != null) {
				i.put("value", c.d("customValue"));
			}
			if (c.s("customCreatedDate") != null) {
				// the app sends the day ("yyyy-MM-dd") and reads "yyyy-MM-dd HH:mm:ss": the day keeps the receipt's time
				LocalDateTime day = Store.time(c.s("customCreatedDate"));
				LocalTime at = c.s("customCreatedDate").trim().length() > 10 ? day.toLocalTime() : Store.time(Store.date(i)).toLocalTime();
				i.put("customCreatedDate", day.toLocalDate().atTime(at).format(Store.DATE_TIME));
			}
			i.put("isWarranty", c.b("isWarranty"));
			i.put("warrantyEndDate", c.b("isWarranty") ? c.s("warrantyEndDate") : null);
			return s().item(i, u);
		}, "Account/Storage/Folder/File/setInformation");
		on(c -> s().t("items").remove(item(c.user(), c.id())), "Account/Storage/Folder/File/remove");
		on(c -> {
			Obj u = c.user();
			for (Long id : c.ids("ids")) {
				s().t("items").remove(item(u, id));
			}
			return true;
		}, "Account/Storage/Folder/Files/remove");
		on(c -> {
			Obj u = c.user();
			Obj f = folder(u, Long.parseLong(c.req("folderId")));
			for (Long id : c.ids("ids")) {
				Obj i = item(u, id);
				if (c.path.endsWith("move")) {
					i.put("_folder", f.l("id"));
				} else {
					Obj copy = i.copy().with("_folder", f.l("id")).with("_copy", true).with("_user", u.l("id"));
					copy.remove("id");
					s().add("items", copy);
				}
			}
			return true;
		}, "Account/Storage/Folder/Files/copy", "Account/Storage/Folder/Files/move");
		on(c -> {
			Obj u = c.user();
			return c.page(items(u, i -> i.b("isArchived")).stream().map(i -> s().item(i, u)).collect(Collectors.toList()));
		}, "Account/Storage/Archive/Files/listing");
		on(c -> {
			Obj u = c.user();
			return c.page(s().mine("folders", u).stream().filter(f -> f.b("isArchived"))
					.map(f -> s().folder(f, u).with("archiver", s().contact(u, true).s("name"))).collect(Collectors.toList()));
		}, "Account/Storage/Archive/Folders/listing");
		on(c -> search(c), "Account/Receipts/search");
		on(c -> s().t("categories"), "Purchase/Categories/getAll");
		on(c -> costs(c), "Account/Storage/Receipts/Statistics/costs");

		on(c -> {
			if (c.file == null) {
				throw new Fail(1, "No file was sent.");
			}
			Obj u = c.user();
			return Receipts.read(u, s().file(c.fileName, type(c.fileName), c.file, u.s("id")), c.l("companyId"), c.lat(), c.lon());
		}, "Company/Shop/Receipt/upload");
		on(c -> {
			Obj u = c.user();
			Obj i = item(u, Long.parseLong(c.req("storageItemId")));
			if (i.l("_file") == 0) {
				throw new Fail(1048640, "This expense has no receipt picture.");
			}
			Obj result = Receipts.read(u, i.l("_file"), 0, i.containsKey("latitude") ? i.d("latitude") : null, i.d("longitude"));
			i.put("_receipt", result.o("receipt").l("id"));
			return result;
		}, "Company/Shop/Receipt/copyFromStorage");
		on(c -> Receipts.accept(c.user(), c.id(), c.ids("selectedCompaniesIds")), "Company/Shop/Receipt/accept");
		on(c -> {
			Obj r = s().own("receipts", c.user(), c.id());
			r.<Long>a("_quarantine").addAll(c.l("companyId") != 0 ? List.of(c.l("companyId")) : r.<Long>a("_companies"));
			return true;
		}, "Company/Shop/Receipt/moveToQuarantine");

		BudgetApi.register();
	}

	static String type(String fileName) {
		String n = fileName == null ? "" : fileName.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".pdf") ? "application/pdf" : "image/jpeg";
	}

	/** A folder the user may see: their own or one in their shared budget. */
	static Obj folder(Obj u, long id) {
		Obj f = s().get("folders", id);
		Obj budget = s().budgetOf(u);
		if (f.l("_user") != u.l("id") && (budget == null || !budget.<Long>a("_folders").contains(id))) {
			throw new Fail(1, "The folder " + id + " does not exist.");
		}
		return f;
	}

	static List<Obj> folders(Obj u) {
		Obj budget = s().budgetOf(u);
		return s().where("folders", f -> f.l("_user") == u.l("id") || (budget != null && budget.<Long>a("_folders").contains(f.l("id"))));
	}

	static List<Obj> items(Obj u, Predicate<Obj> test) {
		List<Long> visible = folders(u).stream().map(f -> f.l("id")).collect(Collectors.toList());
		return s().where("items", i -> visible.contains(i.l("_folder")) && test.test(i));
	}

	static Obj item(Obj u, long id) {
		Obj i = s().get("items", id);
		folder(u, i.l("_folder"));
		return i;
	}

	static Obj newItem(Call c, Obj u, Obj folder, long file, String name, String type) {
		Obj i = obj("_user", u.l("id"), "_folder", folder.l("id"), "_file", file, "fileName", c.s("name") != null ? c.s("name") : name,
				"createdDate", Store.now(), "uploadedDate", Store.now(), "type", type, "isWarranty", c.b("isWarranty"),
				"warrantyEndDate", c.b("isWarranty") ? c.s("warrantyEndDate") : null, "isArchived", false);
		if (c.lat() != null) {
			i.with("latitude", c.lat()).put("longitude", c.lon());
		}
		return s().add("items", i);
	}

	static Object listing(Call c) {
		Obj u = c.user();
		boolean withArchived = !"false".equals(c.s("archived"));
		if (c.l("id") == 0) {
			return obj("folders", folders(u).stream().filter(f -> withArchived || !f.b("isArchived")).map(f -> s().folder(f, u)).collect(Collectors.toList()), "files", arr());
		}
		long id = folder(u, c.id()).l("id");
		return obj("folders", arr(), "files", s().where("items", i -> i.l("_folder") == id && (withArchived || !i.b("isArchived")))
				.stream().map(i -> s().item(i, u)).collect(Collectors.toList()));
	}

	static Object removeFolders(Obj u, List<Long> ids) {
		for (Long id : ids) {
			Obj f = s().own("folders", u, id);
			s().t("items").removeIf(i -> i.l("_folder") == f.l("id"));
			s().t("folders").remove(f);
			for (Obj b : s().t("budgets")) {
				b.<Long>a("_folders").remove(id);
			}
		}
		return true;
	}

	static Object archive(Obj u, List<Long> ids, String table, boolean archived) {
		for (Long id : ids) {
			Obj o = table.equals("folders") ? s().own("folders", u, id) : item(u, id);
			o.put("isArchived", archived);
			o.put("archivingDate", archived ? Store.now() : null);
		}
		return true;
	}

	static Object search(Call c) {
		Obj u = c.user();
		String name = c.s("name") == null ? null : c.s("name").toLowerCase();
		String folderName = c.s("folderName") == null ? null : c.s("folderName").toLowerCase();
		List<Long> categories = c.ids("purchaseCategoriesIds");
		List<Long> folderIds = c.ids("foldersIds");
		List<Obj> found = items(u, i -> {
			Obj f = s().find("folders", i.l("_folder"));
			return (name == null || i.s("fileName").toLowerCase().contains(name))
					&& (folderName == null || f.s("name").toLowerCase().contains(folderName))
					&& (!c.b("isWarranty") || i.b("isWarranty"))
					&& (categories.isEmpty() || categories.contains(f.l("_category")))
					&& (folderIds.isEmpty() || folderIds.contains(f.l("id")))
					&& (c.s("fromDate") == null && c.s("toDate") == null || Store.between(Store.date(i), c.s("fromDate"), c.s("toDate")));
		}).stream().map(i -> s().item(i, u)).collect(Collectors.toList());
		String sortBy = c.s("sortBy") == null ? "createdDate" : c.s("sortBy");
		String key = sortBy.toLowerCase().contains("name") ? "fileName" : sortBy.toLowerCase().contains("value") ? "value" : "createdDate";
		Comparator<Obj> order = key.equals("value") ? Comparator.comparingDouble(Store::value) : Comparator.comparing(i -> String.valueOf(i.get(key)));
		found.sort("asc".equalsIgnoreCase(c.s("orderBy")) ? order : order.reversed());
		return c.page(found);
	}

	static Object costs(Call c) {
		Obj u = c.user();
		List<Long> folderIds = c.ids("folders");
		Obj budget = s().budgetOf(u);
		List<Obj> entries = items(u, i -> {
			Obj f = s().find("folders", i.l("_folder"));
			boolean chosen = folderIds.isEmpty() ? f.l("_user") == u.l("id") : folderIds.contains(f.l("id"));
			boolean shared = c.b("includeExtendedBudgetCosts") && budget != null && budget.<Long>a("_folders").contains(f.l("id"));
			return chosen || shared;
		}).stream().map(i -> obj("date", Store.date(i), "value", Store.value(i))).collect(Collectors.toList());
		return calendar(c, entries);
	}

	/** Sums the dated values into the slots of the chosen grouping (week days, month days or months). */
	static List<Obj> calendar(Call c, List<Obj> entries) {
		String style = c.s("groupStyle") == null ? "MONTHLY" : c.s("groupStyle");
		LocalDate today = LocalDate.now();
		LocalDate start = style.equals("WEEKLY") ? today.with(DayOfWeek.MONDAY) : style.equals("YEARLY") ? today.withDayOfYear(1) : today.withDayOfMonth(1);
		LocalDate end = style.equals("WEEKLY") ? start.plusDays(6) : style.equals("YEARLY") ? start.plusYears(1).minusDays(1) : start.plusMonths(1).minusDays(1);
		LocalDateTime from = c.s("fromDate") != null ? Store.time(c.s("fromDate")) : start.atStartOfDay();
		LocalDateTime to = c.s("toDate") != null ? Store.time(c.s("toDate")) : end.atTime(23, 59, 59);
		int slots = style.equals("WEEKLY") ? 7 : style.equals("YEARLY") ? 12 : from.toLocalDate().lengthOfMonth();
		double[] sums = new double[slots];
		for (Obj e : entries) {
			LocalDateTime d = Store.time(e.s("date"));
			if (d != null && !d.isBefore(from) && !d.isAfter(to)) {
				int slot = style.equals("WEEKLY") ? d.getDayOfWeek().getValue() : style.equals("YEARLY") ? d.getMonthValue() : d.getDayOfMonth();
				sums[Math.min(slots, slot) - 1] += e.d("value");
			}
		}
		List<Obj> out = new ArrayList<>();
		for (int i = 1; i <= slots; i++) {
			out.add(obj("day", style.equals("MONTHLY") ? i : 0, "dayOfWeek", style.equals("WEEKLY") ? i : 0, "month", style.equals("YEARLY") ? i : 0, "value", sums[i - 1]));
		}
		return out;
	}

	/** Receipts for points: what the server reads from a receipt picture, and granting the points. */
	static final class Receipts {
		static final Pattern TOTAL = Pattern.compile("(?i)(?:total|suma|razem|sum)\\D{0,12}?(\\d+[.,]\\d{2})");

		/** The total printed on the receipt, when its text can be read (a text file, a PNG text chunk, or a code printed on the picture). */
		static Double amount(byte[] bytes) {
			Matcher m = TOTAL.matcher(text(bytes));
			return m.find() ? Double.parseDouble(m.group(1).replace(',', '.')) : null;
		}

		/** What can be read from the receipt: its bytes as text, then the text of a code (QR, bar code) printed on the picture. */
		static String text(byte[] bytes) {
			com.google.zxing.Result code = ShopsApi.decode(bytes);
			return new String(bytes, StandardCharsets.ISO_8859_1) + (code == null ? "" : "\n" + code.getText());
		}

		static Obj read(Obj u, long fileId, long companyId, Double lat, double lon) {
			byte[] bytes = (byte[]) s().get("files", fileId).get("_bytes");
			int hash = Arrays.hashCode(bytes);
			for (Obj r : s().t("receipts")) {
				if (r.l("_hash") == hash && !r.<Long>a("_accepted").isEmpty()) {
					throw new Fail(StandInServer.RECEIPT_USED, "This receipt has already been used to collect points.");
				}
			}
			String text = text(bytes).toLowerCase();
			List<Long> companies = new ArrayList<>();
			if (companyId != 0) {
				companies.add(s().get("companies", companyId).l("id"));
			} else {
				for (Obj co : s().t("companies")) {
					if (text.contains(co.s("name").toLowerCase())) {
						companies.add(co.l("id"));
					}
				}
				if (companies.isEmpty() && lat != null) {
					s().t("shops").stream().filter(sh -> Store.distance(lat, lon, sh.d("latitude"), sh.d("longitude")) < 300)
							.map(sh -> sh.l("_company")).distinct().forEach(companies::add);
				}
			}
			Obj r = s().add("receipts", obj("_user", u.l("id"), "_file", fileId, "_hash", (long) hash, "_value", amount(bytes),
					"_companies", companies, "_accepted", new ArrayList<Long>(), "_quarantine", new ArrayList<Long>(), "createdDate", Store.now()));
			return view(r, u);
		}

		static Obj view(Obj r, Obj u) {
			List<Obj> bills = new ArrayList<>();
			for (Long id : r.<Long>a("_companies")) {
				Obj co = s().find("companies", id);
				Object value = r.get("_value");
				boolean accepted = r.<Long>a("_accepted").contains(id);
				long points = value == null ? 0 : (long) Math.floor(r.d("_value") * co.l("_pointsPerUnit"));
				Obj exception = value == null ? obj("message", "The total of this receipt could not be read.", "code", StandInServer.RECEIPT_USED) : null;
				bills.add(obj("receipt", obj("id", r.l("id")), "company", s().company(co, u), "exception", exception,
						"summary", obj("billId", r.l("id") * 1000 + id, "points", points, "isValidated", accepted, "value", value == null ? 0 : value,
								"transactions", arr(obj("id", r.l("id") * 1000 + id, "type", "PURCHASE", "value", value == null ? 0 : value,
										"isValidated", accepted, "exception", exception)))));
			}
			return obj("receipt", obj("id", r.l("id")), "bills", bills);
		}

		static Obj accept(Obj u, long receiptId, List<Long> companies) {
			Obj r = s().own("receipts", u, receiptId);
			if (r.get("_value") == null) {
				throw new Fail(StandInServer.RECEIPT_USED, "The total of this receipt could not be read.");
			}
			boolean any = false;
			for (Long id : companies) {
				if (r.<Long>a("_companies").contains(id) && !r.<Long>a("_accepted").contains(id)) {
					Obj co = s().find("companies", id);
					long points = (long) Math.floor(r.d("_value") * co.l("_pointsPerUnit"));
					s().op(u.l("id"), id, 0, "PURCHASE", points, r.d("_value"), "Receipt at " + co.s("name"));
					s().op(u.l("id"), 0, 0, "PURCHASE", s().points.l("PURCHASE_POINTS_AMOUNT"), 0, "Receipt scanned");
					r.<Long>a("_accepted").add(id);
					s().join(u, co);
					any = true;
				}
			}
			if (!any) {
				throw new Fail(StandInServer.RECEIPT_USED, "This receipt has already been used to collect points.");
			}
			return view(r, u);
		}
	}
}
