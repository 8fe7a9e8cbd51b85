// Stand-in for the app's server, used by the start and the tests: the shared household budget,
// its incomes and history, and savings goals (wishes).
package server;

import static server.Json.obj;
import static server.StandInServer.on;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import server.Json.Obj;
import server.StandInServer.Call;
import server.StandInServer.Fail;

final class BudgetApi {
	static Store s() {
		return StandInServer.store;
	}

	static void register() {
		on(c -> {
			Obj b = s().budgetOf(c.user());
			return b == null ? obj() : s().budget(b, c.user());
		}, "Account/ExtendedBudget/get");
		on(c -> {
			Obj u = c.user();
			if (s().budgetOf(u) != null) {
				throw new Fail(StandInServer.BUDGET_EXISTS, "You already have a budget.");
			}
			Obj b = s().add("budgets", obj("_user", u.l("id"), "createdDate", Store.now(), "isChanged", false, "_members", new ArrayList<>(List.of(u.l("id")))));
			settings(c, u, b);
			log(b, u, "CREATE", "Budget created", b.l("id"));
			invite(c, u, b);
			return true;
		}, "Account/ExtendedBudget/create");
		on(c -> {
			Obj u = c.user();
			Obj b = budget(u);
			if (b.l("id") != c.id()) {
				throw new Fail(StandInServer.NOT_IN_BUDGET, "You are not a member of this budget.");
			}
			settings(c, u, b);
			b.put("isChanged", true);
			log(b, u, "CHANGE_BASIC_SETTINGS", "Budget settings changed", b.l("id"));
			return true;
		}, "Account/ExtendedBudget/save");
		on(c -> {
			Obj u = c.user();
			Obj b = budget(u);
			for (Long id : c.ids("folders")) {
				Obj f = StorageApi.folder(u, id);
				boolean add = c.path.endsWith("add");
				if (add && !b.<Long>a("_folders").contains(id)) {
					b.<Long>a("_folders").add(id);
				} else if (!add) {
					b.<Long>a("_folders").remove(id);
				}
				log(b, u, add ? "ADD_FOLDER" : "REMOVE_FOLDER", f.s("name"), id);
			}
			return true;
		}, "Account/ExtendedBudget/Folders/add", "Account/ExtendedBudget/Folders/remove");
		on(c -> {
			Obj u = c.user();
			Obj b = budget(u);
			b.<Long>a("_members").remove((Long) u.l("id"));
			log(b, u, "USER_LEAVE", s().contact(u, false).s("name") + " left the budget", u.l("id"));
			if (b.<Long>a("_members").isEmpty()) {
				s().t("budgets").remove(b);
			} else if (b.l("_user") == u.l("id")) {
				b.put("_user", b.<Long>a("_members").get(0));
			}
			b.<Long>a("_folders").removeIf(id -> s().find("folders", id) == null || s().find("folders", id).l("_user") == u.l("id"));
			return true;
		}, "Account/ExtendedBudget/leave");
		on(c -> s().invitesFor(c.user()).stream().map(i -> obj("id", i.l("id"), "createdDate", i.s("createdDate"), "inviter", i.s("inviter"))).collect(Collectors.toList()),
				"Account/ExtendedBudget/Invitations/getAll");
		on(c -> invite(c, c.user(), budget(c.user())), "Account/ExtendedBudget/Invitation/invite");
		on(c -> {
			Obj u = c.user();
			Obj invite = s().invitesFor(u).stream().filter(i -> i.l("id") == c.id()).findFirst().orElseThrow(() -> new Fail(1, "The invitation does not exist."));
			Obj b = s().get("budgets", invite.l("_budget"));
			Obj old = s().budgetOf(u);
			if (old != null && old != b) {
				old.<Long>a("_members").remove((Long) u.l("id"));
			}
			if (!b.<Long>a("_members").contains(u.l("id"))) {
				b.<Long>a("_members").add(u.l("id"));
			}
			s().t("invites").remove(invite);
			log(b, u, "USER_INVITATION_ACCEPT", s().contact(u, false).s("name") + " joined the budget", u.l("id"));
			return true;
		}, "Account/ExtendedBudget/Invitation/accept");
		on(c -> {
			Obj u = c.user();
			Obj invite = s().get("invites", c.id());
			Obj b = s().find("budgets", invite.l("_budget"));
			boolean mine = b != null && b.<Long>a("_members").contains(u.l("id"));
			if (!mine && !s().invitesFor(u).contains(invite)) {
				throw new Fail(1, "The invitation does not exist.");
			}
			s().t("invites").remove(invite);
			if (b != null) {
				log(b, u, mine ? "USER_INVITATION_CANCEL" : "USER_INVITATION_REJECT", invite.s("recipient"), invite.l("id"));
			}
			return true;
		}, "Account/ExtendedBudget/Invitation/cancel");
		on(c -> {
			Obj u = c.user();
			Obj invite = s().invitesFor(u).stream().filter(i -> i.l("id") == c.id()).findFirst().orElseThrow(() -> new Fail(1, "The invitation does not exist."));
			s().t("invites").remove(invite);
			Obj b = s().find("budgets", invite.l("_budget"));
			if (b != null) {
				log(b, u, "USER_INVITATION_REJECT", invite.s("recipient"), invite.l("id"));
			}
			return true;
		}, "Account/ExtendedBudget/Invitation/reject");
		on(c -> {
			Obj u = c.user();
			Obj b = budget(u);
			Obj income = s().add("incomes", obj("_budget", b.l("id"), "_user", u.l("id"), "value", c.d("value"), "createdDate", Store.now()));
			log(b, u, "ADD_ADDITIONAL_INCOME", "Extra income " + c.d("value"), income.l("id"));
			return true;
		}, "Account/ExtendedBudget/Income/add");
		on(c -> {
			Obj u = c.user();
			Obj b = budget(u);
			Obj income = s().get("incomes", c.id());
			if (income.l("_budget") != b.l("id")) {
				throw new Fail(1, "The income does not exist.");
			}
			s().t("incomes").remove(income);
			log(b, u, "REMOVE_ADDITIONAL_INCOME", "Extra income " + income.d("value") + " removed", income.l("id"));
			return true;
		}, "Account/ExtendedBudget/Income/remove");
		on(c -> {
			Obj b = budget(c.user());
			return s().where("incomes", i -> i.l("_budget") == b.l("id") && Store.between(i.s("createdDate"), c.s("from"), c.s("to")));
		}, "Account/ExtendedBudget/Incomes/getAll");
		on(c -> {
			Obj u = c.user();
			Obj b = budget(u);
			List<Obj> entries = s().where("budgetLog", e -> e.l("_budget") == b.l("id")).stream().map(e -> {
				Obj executor = s().find("users", e.l("_executor"));
				Object target = e.get("_object");
				return e.copy().with("data", obj("executor", s().contact(executor, false).s("name"), "isExecutor", executor == u,
						"object", obj("id", target, "isAvailable", s().find(e.s("_table"), e.l("_object")) != null)));
			}).collect(Collectors.toList());
			Collections.reverse(entries);
			return c.page(entries);
		}, "Account/ExtendedBudget/Activities/getAll");
		on(c -> {
			Obj b = budget(c.user());
			List<Obj> entries = s().where("incomes", i -> i.l("_budget") == b.l("id")).stream()
					.map(i -> obj("date", i.s("createdDate"), "value", i.d("value"))).collect(Collectors.toList());
			LocalDate month = LocalDate.now().withDayOfMonth(1).minusMonths(12);
			for (int i = 0; i <= 12; i++, month = month.plusMonths(1)) {
				entries.add(obj("date", month.withDayOfMonth((int) Math.max(1, Math.min(month.lengthOfMonth(), b.l("payday")))).format(Store.DATE), "value", b.d("incomeValue")));
			}
			return StorageApi.calendar(c, entries);
		}, "Account/ExtendedBudget/Statistics/incomes");
		on(c -> {
			Obj u = c.user();
			List<Long> wishes = s().mine("wishes", u).stream().map(w -> w.l("id")).collect(Collectors.toList());
			return StorageApi.calendar(c, s().where("savings", p -> wishes.contains(p.l("_wish"))).stream()
					.map(p -> obj("date", p.s("createdDate"), "value", p.d("value"))).collect(Collectors.toList()));
		}, "Account/ExtendedBudget/Statistics/savings");

		on(c -> {
			Obj u = c.user();
			boolean completed = c.b("completed");
			return c.page(s().mine("wishes", u).stream().map(s()::wish).filter(w -> w.b("isCompleted") == completed).collect(Collectors.toList()));
		}, "Account/Wishes/getAll");
		on(c -> s().wish(s().own("wishes", c.user(), c.id())), "Account/Wish/get");
		on(c -> {
			Obj u = c.user();
			Obj w = s().add("wishes", obj("_user", u.l("id"), "name", c.req("name"), "value", c.d("value"), "createdDate", Store.now(), "plannedEndDate", Store.day(c.s("plannedEndDate"))));
			photo(c, w);
			return s().wish(w);
		}, "Account/Wish/add");
		on(c -> {
			Obj w = s().own("wishes", c.user(), c.id());
			w.with("name", c.req("name")).with("value", c.d("value")).put("plannedEndDate", Store.day(c.s("plannedEndDate")));
			return s().wish(w);
		}, "Account/Wish/save");
		on(c -> {
			Obj w = s().own("wishes", c.user(), c.id());
			if (c.file == null) {
				throw new Fail(1, "No file was sent.");
			}
			photo(c, w);
			return true;
		}, "Account/Wish/uploadPhoto");
		on(c -> s().own("wishes", c.user(), c.id()).with("_photo", 0L) != null, "Account/Wish/removePhoto");
		on(c -> {
			Obj u = c.user();
			for (Long id : c.ids("ids")) {
				Obj w = s().own("wishes", u, id);
				s().t("savings").removeIf(p -> p.l("_wish") == w.l("id"));
				s().t("wishes").remove(w);
			}
			return true;
		}, "Account/Wishes/remove");
		on(c -> {
			Obj w = s().own("wishes", c.user(), Long.parseLong(c.req("wishId")));
			s().add("savings", obj("_wish", w.l("id"), "createdDate", Store.now(), "value", c.d("value")));
			return true;
		}, "Account/Wish/Savings/add");
		on(c -> {
			Obj p = s().get("savings", c.id());
			s().own("wishes", c.user(), p.l("_wish"));
			return s().t("savings").remove(p);
		}, "Account/Wish/Savings/remove");
	}

	static Obj budget(Obj u) {
		Obj b = s().budgetOf(u);
		if (b == null) {
			throw new Fail(1048659, "You have no budget.");
		}
		return b;
	}

	static void log(Obj budget, Obj u, String type, String title, long objectId) {
		String table = type.contains("FOLDER") ? "folders" : type.contains("INCOME") ? "incomes" : type.contains("INVITATION") || type.contains("USER") ? "users" : "budgets";
		s().add("budgetLog", obj("_budget", budget.l("id"), "_executor", u.l("id"), "type", type, "createdDate", Store.now(),
				"title", title, "description", s().contact(u, false).s("name"), "_object", objectId, "_table", table));
	}

	static void settings(Call c, Obj u, Obj b) {
		b.put("incomeValue", c.d("incomeValue"));
		b.put("payday", c.l("payday") == 0 ? 1 : c.l("payday"));
		b.put("desirableSavingsIncomes", c.d("desirableSavingsIncomes"));
		b.put("fixedCosts", c.d("fixedCosts"));
		List<Obj> costs = b.a("costs");
		for (Obj sent : c.objs("costs")) {
			Obj cost = null;
			if (sent.s("id") != null && !sent.s("id").isEmpty()) {
				long id = Long.parseLong(sent.s("id"));
				cost = costs.stream().filter(k -> k.l("id") == id).findFirst().orElse(null);
			}
			if ("true".equals(sent.s("isDeleted"))) {
				costs.remove(cost);
				continue;
			}
			if (cost == null) {
				cost = obj("id", ++s().lastId, "isDeleted", false);
				costs.add(cost);
			}
			cost.put("name", sent.s("name"));
			cost.put("value", sent.d("value"));
			Obj reminder = sent.o("reminder");
			if (reminder != null && !"true".equals(reminder.s("isDeleted")) && reminder.s("startTime") != null) {
				cost.put("reminder", obj("id", cost.l("id"), "startTime", reminder.s("startTime"), "intervalType", reminder.s("intervalType"),
						"intervalValue", reminder.s("intervalValue") == null || reminder.s("intervalValue").isEmpty() ? 1 : reminder.l("intervalValue"), "isDeleted", false));
			} else {
				cost.remove("reminder");
			}
		}
		if (c.tree.containsKey("folders")) {
			List<Long> folders = b.a("_folders");
			folders.clear();
			for (Long id : c.ids("folders")) {
				folders.add(StorageApi.folder(u, id).l("id"));
			}
		}
	}

	static Object invite(Call c, Obj u, Obj b) {
		for (Obj sent : c.objs("invitations")) {
			String email = sent.s("email"), telephone = sent.s("telephone");
			if ((email == null || email.isEmpty()) && (telephone == null || telephone.isEmpty())) {
				throw new Fail(1048659, "Give an e-mail address or a telephone number.");
			}
			String recipient = email != null && !email.isEmpty() ? email : telephone;
			s().add("invites", obj("_budget", b.l("id"), "_from", u.l("id"), "email", email, "telephone", telephone, "recipient", recipient,
					"inviter", s().contact(u, false).s("name"), "createdDate", Store.now()));
			log(b, u, "USER_INVITATION_SENT", recipient, b.l("id"));
		}
		return true;
	}

	static void photo(Call c, Obj w) {
		if (c.file != null) {
			w.put("_photo", s().file(c.fileName, StorageApi.type(c.fileName), c.file, w.s("_user")));
		}
	}
}
