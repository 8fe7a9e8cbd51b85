/*
 * Maps each ScreenId to a new fragment for MainActivity and records which screens are known, which
 * guests may open and which show a single object. createFragment picks the fragment class and adds
 * start-up flags to the argument bundle. For help, privacy policy and regulations it picks a
 * different class depending on whether the session is logged in. createFragmentFromLink turns a
 * link's object id and extra JSON into that bundle and then goes through createFragment, returning
 * null when the link gives no usable data. The three lookup methods scan the static arrays
 * linearly.
 */
package app.camera;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import pl.elnezo.tapon.mobile.MainActivity;

import app.model.FileLink;
import app.model.ScreenId;

import app.json.JsonUtils;

import app.screens.AboutFragment;
import app.screens.ActivationLinkWindow;
import app.screens.AddReceiptWindow;
import app.screens.BaseLocationFragment;
import app.screens.ChangePasswordWindow;
import app.screens.NearbyFragment;
import app.screens.CompaniesNewslettersFragment;
import app.screens.CompanyNewslettersFragment;
import app.screens.CompanyProfileFragment;
import app.screens.CompanyShopsWindow;
import app.screens.CompleteRegistrationWindow2;
import app.screens.EditLoginDataWindow;
import app.screens.EditUserDataWindow;
import app.screens.FiltersWindow;
import app.screens.GiftCardHistoryFragment;
import app.screens.GiftCardUserWindow;
import app.screens.GiftCardsWindow;
import app.screens.HelpFragment;
import app.screens.HelpUserWindow;
import app.screens.LoginFragment;
import app.screens.LoyaltyCardsWindow;
import app.screens.MainPromotionsWindow;
import app.screens.MessageWindow;
import app.screens.MessageWindowFragment;
import app.screens.MessagesFragment;
import app.screens.NewsletterDetailsWindow;
import app.screens.OrdersWindow;
import app.screens.PrivacyPolicyWindow;
import app.screens.PromotionDetailsFragment;
import app.screens.PromotionalCodesFragment2;
import app.screens.PromotionalCouponsFragment;
import app.screens.PromotionsWindow;
import app.screens.ProfitDetailsFragment;
import app.screens.QrCodeFragment;
import app.screens.ReceiptDetailsFragment;
import app.screens.ReceiptsFolderDetailsFragment;
import app.screens.ReceiptsFoldersFragment;
import app.screens.ReferralCodeFragment;
import app.screens.RegistrationWindow;
import app.screens.RegulationsWindow;
import app.screens.ResetPasswordWindow;
import app.screens.RulesFragment;
import app.screens.SettingsWindow;
import app.screens.ShopMapFragment;
import app.screens.ShoppingListDetailsWindow;
import app.screens.ShoppingListsFragment;
import app.screens.SpotlightSearchFragment;
import app.screens.StatusesInfoWindow;
import app.screens.SystemAdministratorWindow;
import app.screens.UserProfileFragment2;

public class ScreenRouter {


    /**
     * Screens that isKnownWindow accepts. Guest-only screens such as LOGIN_WINDOW and
     * REGISTER_WINDOW are not in it, so they count as unknown there.
     */
    public static final ScreenId[] allWindows = {
            ScreenId.ABOUT_WINDOW,
            ScreenId.ALL_PLACES_WINDOW,
            ScreenId.CHANGE_PASSWORD_WINDOW,
            ScreenId.CHECKIN_WINDOW,
            ScreenId.CHECKLIST_DETAILS_WINDOW,
            ScreenId.CHECKLISTS_WINDOW,
            ScreenId.COMPANY_CUSTOM_TAB_WINDOW,
            ScreenId.COMPANY_NEWSLETTER_PAGE_WINDOW,
            ScreenId.COMPANY_NEWSLETTERS_LISTING_WINDOW,
            ScreenId.COMPANY_PRIZES_WINDOW,
            ScreenId.COMPANY_PROFILE_WINDOW,
            ScreenId.COMPANY_SHOPS_MAP_WINDOW,
            ScreenId.COMPANY_SHOPS_WINDOW,
            ScreenId.COUPONS_WINDOW,
            ScreenId.CUSTOM_WINDOW,
            ScreenId.FOLDER_DETAILS_WINDOW,
            ScreenId.FOLDERS_LISTING_WINDOW,
            ScreenId.GIFT_CARD_DETAILS_WINDOW,
            ScreenId.GIFT_CARD_TRANSFER_WINDOW,
            ScreenId.GIFT_CARDS_WINDOW,
            ScreenId.HELP_WINDOW,
            ScreenId.INVITE_FRIEND_WINDOW,
            ScreenId.LOYALTY_CARDS_WINDOW,
            ScreenId.MAIN_WINDOW,
            ScreenId.MESSAGE_DETAILS_WINDOW,
            ScreenId.MESSAGES_WINDOW,
            ScreenId.MY_PLACES_WINDOW,
            ScreenId.NEWSLETTERS_LISTING_WINDOW,
            ScreenId.NOTIFICATIONS_FILTERS_WINDOW,
            ScreenId.ORDER_PRIZE_WINDOW,
            ScreenId.ORDERS_WINDOW,
            ScreenId.PRIVACY_POLICY_WINDOW,
            ScreenId.PRIZE_DETAILS_WINDOW,
            ScreenId.PROMOTION_DETAILS_WINDOW,
            ScreenId.PROMOTIONAL_CODES_WINDOW,
            ScreenId.PROMOTIONS_WINDOW,
            ScreenId.RECEIPT_DETAILS_WINDOW,
            ScreenId.REGULATIONS_WINDOW,
            ScreenId.SCAN_BUDGET_RECEIPT_WINDOW,
            ScreenId.SCAN_COMPANY_RECEIPT_WINDOW,
            ScreenId.SET_USER_PIN_WINDOW,
            ScreenId.SETTINGS_WINDOW,
            ScreenId.SPOTLIGHT_WINDOW,
            ScreenId.STATUS_PROFIT_DETAILS_WINDOW,
            ScreenId.STATUSES_INFO_WINDOW,
            ScreenId.STATUSES_WINDOW,
            ScreenId.TRANSACTIONS_HISTORY_WINDOW,
            ScreenId.USER_PROFILE_EDIT_LOGIN_DATA_WINDOW,
            ScreenId.USER_PROFILE_EDIT_PERSONAL_DATA_WINDOW,
            ScreenId.USER_PROFILE_WINDOW,
            ScreenId.USER_QRCODE_WINDOW };

    /**
     * HELP, PRIVACY_POLICY and REGULATIONS appear both here and in allWindows; createFragment
     * gives them a different fragment once the session is logged in.
     */
    public static final ScreenId[] guestWindows = {
            ScreenId.COMPLETE_REGISTRATION_BY_PHONE_WINDOW,
            ScreenId.HELP_WINDOW,
            ScreenId.LOGIN_WINDOW,
            ScreenId.PERSONAL_DATA_ADMINISTRATOR_WINDOW,
            ScreenId.PRIVACY_POLICY_WINDOW,
            ScreenId.REGISTER_WINDOW,
            ScreenId.REGULATIONS_WINDOW,
            ScreenId.RESET_PASSWORD_WINDOW,
            ScreenId.SEND_ACTIVATION_LINK_WINDOW
    };


    /**
     * Screens showing one object. Every entry is also in allWindows and has a case in
     * createFragmentFromLink that builds its arguments from the link.
     */
    public static final ScreenId[] detailWindows = {
            ScreenId.CHECKLIST_DETAILS_WINDOW,
            ScreenId.COMPANY_CUSTOM_TAB_WINDOW,
            ScreenId.COMPANY_NEWSLETTER_PAGE_WINDOW,
            ScreenId.COMPANY_NEWSLETTERS_LISTING_WINDOW,
            ScreenId.COMPANY_PRIZES_WINDOW,
            ScreenId.COMPANY_PROFILE_WINDOW,
            ScreenId.COMPANY_SHOPS_MAP_WINDOW,
            ScreenId.COMPANY_SHOPS_WINDOW,

            ScreenId.CUSTOM_WINDOW,
            ScreenId.FOLDER_DETAILS_WINDOW,
            ScreenId.GIFT_CARD_DETAILS_WINDOW,
            ScreenId.GIFT_CARD_TRANSFER_WINDOW,
            ScreenId.MESSAGE_DETAILS_WINDOW,
            ScreenId.ORDER_PRIZE_WINDOW,
            ScreenId.PRIZE_DETAILS_WINDOW,
            ScreenId.PROMOTION_DETAILS_WINDOW,
            ScreenId.RECEIPT_DETAILS_WINDOW,
            ScreenId.STATUS_PROFIT_DETAILS_WINDOW
    };

    /**
     * Creates a fresh fragment for screenId and attaches args. Several screens share one class and
     * differ only in the arguments added here or by createFragmentFromLink. When the caller passes
     * a bundle, the flags are written into that same bundle; when it passes null, a case that
     * needs a flag creates one. A screen with no case returns null, and its args are then not
     * attached.
     */
    public static BaseLocationFragment createFragment(MainActivity activity, ScreenId screenId, Bundle args) {
        BaseLocationFragment newFragment = null;

        // Switching on a null enum throws NullPointerException, so screenId must be set.
        switch (screenId) {
            case ABOUT_WINDOW: newFragment = new AboutFragment();
                break;
            case ALL_PLACES_WINDOW: newFragment = new NearbyFragment();
                break;
            case CHANGE_PASSWORD_WINDOW: newFragment = new ChangePasswordWindow();
                break;
            // CHECKIN_WINDOW and ALL_PLACES_WINDOW both get NearbyFragment; nothing here tells
            // them apart.
            case CHECKIN_WINDOW: newFragment = new NearbyFragment();
                break;
            case CHECKLIST_DETAILS_WINDOW: newFragment = new ShoppingListDetailsWindow();
                break;
            case CHECKLISTS_WINDOW: newFragment = new ShoppingListsFragment();
                break;
            // COMPANY_CUSTOM_TAB, COMPANY_PRIZES, ORDER_PRIZE and PRIZE_DETAILS all open
            // CompanyProfileFragment. They differ only in the startTabId or startPrizeId that
            // createFragmentFromLink supplies.
            case COMPANY_CUSTOM_TAB_WINDOW: newFragment = new CompanyProfileFragment();
                break;
            case COMPANY_NEWSLETTER_PAGE_WINDOW: newFragment = new NewsletterDetailsWindow();
                break;
            case COMPANY_NEWSLETTERS_LISTING_WINDOW: newFragment = new CompanyNewslettersFragment();
                break;
            case COMPANY_PRIZES_WINDOW: newFragment = new CompanyProfileFragment();
                break;
            case COMPANY_PROFILE_WINDOW: newFragment = new CompanyProfileFragment();
                break;
            case COMPANY_SHOPS_MAP_WINDOW: newFragment = new ShopMapFragment();
                break;
            case COMPANY_SHOPS_WINDOW: newFragment = new CompanyShopsWindow();
                break;
            case COMPLETE_REGISTRATION_BY_PHONE_WINDOW: newFragment = new CompleteRegistrationWindow2();
                break;
            case COUPONS_WINDOW: newFragment = new PromotionalCouponsFragment();
                break;
            // CUSTOM_WINDOW shows the text, image, url and slide id that createFragmentFromLink
            // puts in the bundle.
            case CUSTOM_WINDOW: newFragment = new MessageWindowFragment();
                break;

			case FOLDER_DETAILS_WINDOW: newFragment = new ReceiptsFolderDetailsFragment();
                break;
            case FOLDERS_LISTING_WINDOW: newFragment = new ReceiptsFoldersFragment();
                break;
			case GIFT_CARD_DETAILS_WINDOW : newFragment = new GiftCardHistoryFragment();
		    	break;			
			case GIFT_CARD_TRANSFER_WINDOW : newFragment = new GiftCardUserWindow();
		    	break;			
			case GIFT_CARDS_WINDOW : newFragment = new GiftCardsWindow();
		    	break;			
			// Help, privacy policy and regulations read the login state, so activity and its
			// session must be set for these cases.
			case HELP_WINDOW :
                if (activity.session.isLoggedIn()) {
                    newFragment = new HelpUserWindow();
                } else {
                    newFragment = new HelpFragment();
                }
                break;
			case INVITE_FRIEND_WINDOW : newFragment = new ReferralCodeFragment();
		    	break;			
			case LOGIN_WINDOW : newFragment = new LoginFragment();
		    	break;			
			case LOYALTY_CARDS_WINDOW : newFragment = new LoyaltyCardsWindow();
		    	break;			
			case MAIN_WINDOW : newFragment = new MainPromotionsWindow();
		    	break;			
			case MESSAGE_DETAILS_WINDOW : newFragment = new MessageWindow();
		    	break;			
			case MESSAGES_WINDOW : newFragment = new MessagesFragment();
		    	break;			
			// MY_PLACES_WINDOW opens the same LoyaltyCardsWindow as LOYALTY_CARDS_WINDOW, with no
			// extra argument.
			case MY_PLACES_WINDOW : newFragment = new LoyaltyCardsWindow();
		    	break;			
			case NEWSLETTERS_LISTING_WINDOW : newFragment = new CompaniesNewslettersFragment();
		    	break;			
			case NOTIFICATIONS_FILTERS_WINDOW : newFragment = new FiltersWindow();
		    	break;			
			case ORDER_PRIZE_WINDOW : newFragment = new CompanyProfileFragment();
		    	break;			
			case ORDERS_WINDOW : newFragment = new OrdersWindow();
		    	break;			
			case PERSONAL_DATA_ADMINISTRATOR_WINDOW : newFragment = new SystemAdministratorWindow();
		    	break;			
			// Logged-in users get the shared RulesFragment opened at page index 1; regulations
			// below open the same fragment at index 0.
			case PRIVACY_POLICY_WINDOW :
                if (activity.session.isLoggedIn()) {
                    newFragment = new RulesFragment();
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putInt("startPageIndex", 1);
                } else {
                    newFragment = new PrivacyPolicyWindow();
                }
                break;
			case PRIZE_DETAILS_WINDOW : newFragment = new CompanyProfileFragment();
		    	break;			
			case PROMOTION_DETAILS_WINDOW : newFragment = new PromotionDetailsFragment();
		    	break;			
			case PROMOTIONAL_CODES_WINDOW : newFragment = new PromotionalCodesFragment2();
                break;
			case PROMOTIONS_WINDOW : newFragment = new PromotionsWindow();
		    	break;			
			case RECEIPT_DETAILS_WINDOW : newFragment = new ReceiptDetailsFragment();
		    	break;			
			case REGISTER_WINDOW : newFragment = new RegistrationWindow();
		    	break;			
			case REGULATIONS_WINDOW :
                if (activity.session.isLoggedIn()) {
                    newFragment = new RulesFragment();
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putInt("startPageIndex", 0);
                } else {
                    newFragment = new RegulationsWindow();
                }
                break;
			case RESET_PASSWORD_WINDOW : newFragment = new ResetPasswordWindow();
		    	break;			
			// Opens the folders listing with scanOnStart set, so the screen starts with a scan.
			case SCAN_BUDGET_RECEIPT_WINDOW : newFragment = new ReceiptsFoldersFragment();
                if (args == null) {
                    args = new Bundle();
                }
                args.putBoolean("scanOnStart", true);
		    	break;			
			case SCAN_COMPANY_RECEIPT_WINDOW : newFragment = new AddReceiptWindow();
		    	break;			
			case SEND_ACTIVATION_LINK_WINDOW : newFragment = new ActivationLinkWindow();
		    	break;			
			// This case alone is built by a factory on UserProfileFragment2 that receives the
			// activity.
			case SET_USER_PIN_WINDOW : newFragment = UserProfileFragment2.createStepFragment(activity);
		    	break;			
			case SETTINGS_WINDOW : newFragment = new SettingsWindow();
		    	break;			

			case SPOTLIGHT_WINDOW : newFragment = new SpotlightSearchFragment();
		    	break;			
			case STATUS_PROFIT_DETAILS_WINDOW : newFragment = new ProfitDetailsFragment();
		    	break;			
			case STATUSES_INFO_WINDOW : newFragment = new StatusesInfoWindow();
		    	break;			
			// STATUSES, TRANSACTIONS_HISTORY and USER_PROFILE share UserProfileFragment2.
			// startPageId 3 and 2 select the start page, and USER_PROFILE sets none, so it keeps
			// the fragment's own default.
			case STATUSES_WINDOW: newFragment = new UserProfileFragment2();
                if (args == null) {
                    args = new Bundle();
                }
                args.putInt("startPageId", 3);
			    break;
			case TRANSACTIONS_HISTORY_WINDOW : newFragment = new UserProfileFragment2();
                if (args == null) {
                    args = new Bundle();
                }
                args.putInt("startPageId", 2);
		    	break;
			case USER_PROFILE_EDIT_LOGIN_DATA_WINDOW : newFragment = new EditLoginDataWindow();
		    	break;			
			case USER_PROFILE_EDIT_PERSONAL_DATA_WINDOW : newFragment = new EditUserDataWindow();
		    	break;			
			case USER_PROFILE_WINDOW : newFragment = new UserProfileFragment2();
		    	break;			
			case USER_QRCODE_WINDOW : newFragment = new QrCodeFragment();
		    	break;			
	    }
        // A null fragment from an unmatched screen is returned as is, without arguments.
        if (newFragment != null && args != null) {
            newFragment.setArguments(args);
        }
		return newFragment;

    }

    /**
     * Builds arguments for screenId from a link's objectId and extra JSON, then delegates to
     * createFragment. It returns null whenever no bundle was built. That happens for screens
     * without a case here, for CUSTOM_WINDOW with no text, image or slide id, for a newsletter
     * page without a usable cover, and for profit details without extra. Example:
     * COMPANY_PROFILE_WINDOW with "42" gives companyId 42, and with "abc" it gives companyId 0.
     */
    public static BaseLocationFragment createFragmentFromLink(MainActivity activity, ScreenId screenId, String objectId, JSONObject extra) {

        Bundle args = null;
        switch (screenId) {
            // The tab id is taken from objectId, so a custom-tab link names the tab, not the
            // company.
            case COMPANY_CUSTOM_TAB_WINDOW: {
                args = new Bundle();
                args.putLong("startTabId", parseId(objectId));
                break;
            }
            case COMPANY_PROFILE_WINDOW: {
                args = new Bundle();
                args.putLong("companyId", parseId(objectId));
                break;
            }
            case COMPANY_SHOPS_WINDOW: {
                args = new Bundle();
                args.putLong("companyId", parseId(objectId));
                break;
            }
            case MESSAGE_DETAILS_WINDOW: {
                args = new Bundle();
                args.putLong("messageId", parseId(objectId));
                break;
            }
            case CUSTOM_WINDOW: {
                // A null extra leaves args null, so no custom window is made.
                if (extra != null) {

                    String message = JsonUtils.optStringOrNull(extra, "text");
                    String imageString = JsonUtils.optStringOrNull(extra, "image");
                    String webUrl = JsonUtils.optStringOrNull(extra, "url");
                    String adsSlideId = JsonUtils.optStringOrNull(extra, "slideId");
                    FileLink picture = null;
                    // An image string that is not valid JSON, or that FileLink rejects, is dropped
                    // without notice; the window can still open from the text or the slide id.
                    if (!TextUtils.isEmpty(imageString)) {
                        try {
                            picture = new FileLink(new JSONObject(imageString));

                        } catch (Exception e) {
                        }
                    }

                    // A url alone does not open the window: text, an image or a slide id must also
                    // be present.
                    if (!TextUtils.isEmpty(message) || picture != null || !TextUtils.isEmpty(adsSlideId)) {
                        args = new Bundle();
                        args.putString("imageUrl", picture == null ? null : picture.getShowUrl());
                        args.putString("description", message);
                        args.putString("webUrl", webUrl);
                        args.putString("adsSlideId", adsSlideId);
                    }
                }
                break;
            }
            case FOLDER_DETAILS_WINDOW: {
                args = new Bundle();
                args.putLong("folderId", parseId(objectId));
                break;
            }
            case COMPANY_NEWSLETTERS_LISTING_WINDOW: {
                args = new Bundle();
                // Unlike the other ids, companyId is passed here as the raw string, not parsed to
                // a long.
                args.putString("companyId", objectId);
                break;
            }
            case COMPANY_NEWSLETTER_PAGE_WINDOW: {
                if (extra != null) {
                    try {
                        // getJSONObject throws when cover is missing or not an object; the catch
                        // then leaves args null and no fragment is made.
                        JSONObject coverUrl = extra.getJSONObject("cover");
                        String url = JsonUtils.optStringOrNull(coverUrl, "url");
                        String pageId = JsonUtils.optStringOrNull(coverUrl, "pageId");
                        int width = coverUrl.optInt("width");
                        int height = coverUrl.optInt("height");
                        args = new Bundle();
                        args.putString("newsletterId", objectId);
                        args.putString("startPageId", pageId);
                    } catch (Exception e) {
                    }
                }
                break;
            }
            case CHECKLIST_DETAILS_WINDOW: {
                args = new Bundle();
                args.putLong("listId", parseId(objectId));
                break;
            }
            case PRIZE_DETAILS_WINDOW: {
                args = new Bundle();
                args.putLong("startPrizeId", parseId(objectId));
                break;
            }
            case ORDER_PRIZE_WINDOW: {
                args = new Bundle();
                args.putLong("startPrizeId", parseId(objectId));
                break;
            }
            case COMPANY_PRIZES_WINDOW: {
                args = new Bundle();
                args.putLong("startPrizeId", parseId(objectId));
                break;
            }
            case RECEIPT_DETAILS_WINDOW: {
                args = new Bundle();
                args.putLong("fileId", parseId(objectId));
                break;
            }
            case PROMOTION_DETAILS_WINDOW: {
                args = new Bundle();
                args.putLong("promotionId", parseId(objectId));
                break;
            }
            // The shops map and the gift-card windows read the company as JSON; from a link only
            // its id is known, and the windows load the rest by that id.
            case COMPANY_SHOPS_MAP_WINDOW:
            case GIFT_CARD_DETAILS_WINDOW:
            case GIFT_CARD_TRANSFER_WINDOW: {
                args = new Bundle();
                // Example: objectId "17" gives jsonCompany {"id":17}, and a non-numeric id gives
                // {"id":0}.
                args.putString("jsonCompany", "{\"id\":" + parseId(objectId) + "}");
                break;
            }
            // The profit window reads the whole profit, which only the link's data can carry.
            case STATUS_PROFIT_DETAILS_WINDOW: {
                // The whole extra object is passed on as a string; without extra there is nothing
                // to show and null is returned.
                if (extra != null) {
                    args = new Bundle();
                    args.putString("jsonProfit", extra.toString());
                }
                break;
            }
        }

        // createFragment may write flags such as startPageId into this bundle before attaching it.
        return (args != null) ? createFragment(activity, screenId, args) : null;
    }

    /**
     * Parses a decimal long. Null, empty, non-numeric or out-of-range input returns 0, so a caller
     * cannot tell a failed parse from an id of 0.
     */
    public static long parseId(String companyId) {
        try {
            return Long.valueOf(companyId);
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Compares by identity; a null screenId is never found, since no array entry is null.
     */
    public static boolean isKnownWindow(ScreenId screenId) {
        for (int i = 0; i < allWindows.length; i++) {
            if (allWindows[i] == screenId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same linear scan over guestWindows.
     */
    public static boolean isGuestWindow(ScreenId screenId) {
        for (int i = 0; i < guestWindows.length; i++) {
            if (guestWindows[i] == screenId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same linear scan over detailWindows.
     */
    public static boolean isDetailWindow(ScreenId screenId) {
        for (int i = 0; i < detailWindows.length; i++) {
            if (detailWindows[i] == screenId) {
                return true;
            }
        }
        return false;
    }

}
