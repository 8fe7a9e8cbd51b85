// Stand-in for the app's server, used by the start and the tests: shared shopping lists; every
// change is announced to the list's members over the broadcast socket (contentUpdated).
package server;

import static server.Json.obj;
import static server.StandInServer.on;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import server.Json.Obj;
import server.StandInServer.Call;
import server.StandInServer.Fail;

final class ListsApi {
	static Store s() {
		return StandInServer.store;
	}

	static void register() {
		on(c -> {
			Obj u = c.user();
			boolean closed = c.b("showClosed");
			List<Obj> lists = s().where("lists", l -> l.<Long>a("_members").contains(u.l("id"))).stream().map(l -> s().checklist(l, u))
					.filter(l -> l.b("isClosed") == closed).sorted(Comparator.comparing((Obj l) -> l.s("updateDate")).reversed()).collect(Collectors.toList());
			return c.page(lists);
		}, "Account/Checklists/getAll");
		on(c -> s().checklist(list(c.user(), c.id()), c.user()), "Account/Checklist/get");
		on(c -> {
			Obj u = c.user();
			Obj l = s().add("lists", obj("_user", u.l("id"), "periodType", "DISPOSABLE", "_members", new ArrayList<>(List.of(u.l("id")))));
			reminder(c, l);
			if (c.path.endsWith("copy")) {
				Obj source = list(u, c.id());
				for (Obj i : s().where("listItems", i -> i.l("_list") == source.l("id"))) {
					Obj copy = i.copy().with("_list", l.l("id")).with("isPurchased", false);
					copy.remove("id");
					s().add("listItems", copy);
				}
			}
			changed(l, "CHECKLIST_ADDED");
			return l.l("id");
		}, "Account/Checklist/create", "Account/Checklist/copy");
		on(c -> {
			Obj l = list(c.user(), c.id());
			reminder(c, l);
			return changed(l, "CHECKLIST_UPDATED");
		}, "Account/Checklist/save");
		on(c -> {
			Obj u = c.user();
			for (Long id : c.ids("ids")) {
				Obj l = list(u, id);
				if (l.l("_user") == u.l("id")) {
					changed(l, "CHECKLIST_REMOVED");
					s().t("listItems").removeIf(i -> i.l("_list") == l.l("id"));
					s().t("lists").remove(l);
				} else {
					StandInServer.socket.send(List.of(u.l("id")), "contentUpdated", event(l, "CHECKLIST_REMOVED"));
					l.<Long>a("_members").remove((Long) u.l("id"));
					changed(l, "CHECKLIST_UPDATED");
				}
			}
			return true;
		}, "Account/Checklists/remove");
		on(c -> {
			Obj l = list(c.user(), c.id());
			for (Obj i : s().where("listItems", i -> i.l("_list") == l.l("id"))) {
				i.put("isPurchased", false);
			}
			return changed(l, "CHECKLIST_UPDATED");
		}, "Account/Checklist/markAllItemsAsNotPurchased");
		on(c -> {
			Obj l = list(c.user(), c.id());
			String login = c.s("email") != null ? c.s("email") : c.req("telephone");
			Obj friend = s().userByLogin(login);
			if (friend == null) {
				if (l.<Obj>a("_pending").stream().noneMatch(p -> login.equalsIgnoreCase(p.s("identificator")))) {
					l.<Obj>a("_pending").add(obj("id", ++s().lastId, "name", login, "identificator", login, "isOwner", false, "avatar", null));
				}
			} else if (!l.<Long>a("_members").contains(friend.l("id"))) {
				l.<Long>a("_members").add(friend.l("id"));
				StandInServer.socket.send(List.of(friend.l("id")), "contentUpdated", event(l, "CHECKLIST_ADDED"));
			}
			return changed(l, "CHECKLIST_UPDATED");
		}, "Account/Checklist/addFriend");
		on(c -> {
			Obj l = list(c.user(), c.id());
			long share = Long.parseLong(c.req("shareId"));
			if (share == l.l("_user")) {
				throw new Fail(1, "The owner cannot be removed from the list.");
			}
			if (l.<Long>a("_members").remove((Long) share)) {
				StandInServer.socket.send(List.of(share), "contentUpdated", event(l, "CHECKLIST_REMOVED"));
			}
			l.<Obj>a("_pending").removeIf(p -> p.l("id") == share);
			return changed(l, "CHECKLIST_UPDATED");
		}, "Account/Checklist/removeFriend");

		on(c -> {
			Obj l = list(c.user(), Long.parseLong(c.req("checklistId")));
			String name = c.req("name");
			Obj known = known(name);
			Obj item = s().add("listItems", obj("_list", l.l("id"), "name", name, "quantity", c.s("quantity") == null ? 1.0 : c.d("quantity"),
					"unit", c.s("unit") != null ? c.s("unit") : known != null ? known.s("unit") : "ITEM", "price", known == null ? 0.0 : known.d("price"),
					"_tier", known == null ? 0L : known.l("_tier"), "comment", "", "isPurchased", false));
			changed(l, "CHECKLIST_UPDATED");
			return s().listItem(item);
		}, "Account/Checklist/Item/add");
		on(c -> item(c, i -> i.with("quantity", c.d("quantity")).put("unit", c.s("unit") != null ? c.s("unit") : i.s("unit"))), "Account/Checklist/Item/setQuantity");
		on(c -> item(c, i -> i.put("isPurchased", c.b("state"))), "Account/Checklist/Item/isPurchased");
		on(c -> item(c, i -> i.put("comment", c.s("comment") == null ? "" : c.s("comment"))), "Account/Checklist/Item/setComment");
		on(c -> item(c, i -> i.put("comment", "")), "Account/Checklist/Item/clearComment");
		on(c -> item(c, i -> s().t("listItems").remove(i)), "Account/Checklist/Item/remove");

		on(c -> {
			String text = c.req("name").toLowerCase();
			Set<String> names = new LinkedHashSet<>();
			for (Obj d : s().t("dictionary")) {
				names.add(d.s("name"));
			}
			for (Obj l : s().where("lists", l -> l.<Long>a("_members").contains(c.user().l("id")))) {
				for (Obj i : s().where("listItems", i -> i.l("_list") == l.l("id"))) {
					names.add(i.s("name"));
				}
			}
			return names.stream().filter(n -> n.toLowerCase().contains(text)).sorted(Comparator.comparing((String n) -> !n.toLowerCase().startsWith(text)))
					.limit(10).collect(Collectors.toList());
		}, "Product/Suggester/find");
		on(c -> {
			String name = c.req("name");
			Obj known = known(name);
			return s().listItem(obj("id", 0L, "name", known == null ? name : known.s("name"), "comment", "", "price", known == null ? 0.0 : known.d("price"),
					"quantity", 1.0, "isPurchased", false, "unit", known == null ? "ITEM" : known.s("unit"), "_tier", known == null ? 0L : known.l("_tier")));
		}, "Product/Suggester/getDetails");
	}

	interface Change {
		void apply(Obj item);
	}

	static Object item(Call c, Change change) {
		Obj i = s().get("listItems", c.id());
		Obj l = list(c.user(), i.l("_list"));
		change.apply(i);
		return changed(l, "CHECKLIST_UPDATED");
	}

	static Obj known(String name) {
		return s().where("dictionary", d -> d.s("name").equalsIgnoreCase(name)).stream().findFirst().orElse(null);
	}

	static Obj list(Obj u, long id) {
		Obj l = s().get("lists", id);
		if (!l.<Long>a("_members").contains(u.l("id"))) {
			throw new Fail(1, "The list " + id + " does not exist.");
		}
		return l;
	}

	static void reminder(Call c, Obj l) {
		if (c.s("name") != null) {
			l.put("name", c.s("name"));
		}
		l.put("_atDate", c.s("remindAtDate"));
		l.put("_atPlace", c.s("remindAtPlaceLatitude") == null ? null : obj("longitude", c.d("remindAtPlaceLongitude"), "latitude", c.d("remindAtPlaceLatitude")));
	}

	static Obj event(Obj l, String type) {
		return obj("type", type, "id", l.l("id"), "dispatchDate", Store.now());
	}

	/** Stamps the list and sends the event to every member's socket. */
	static boolean changed(Obj l, String type) {
		l.put("updateDate", Store.now());
		StandInServer.socket.send(new ArrayList<>(l.<Long>a("_members")), "contentUpdated", event(l, type));
		return true;
	}
}
