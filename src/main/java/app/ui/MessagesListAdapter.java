/*
 * Binds each Message to a recycled list row showing the sender logo and name, the subject, a
 * relative date, an unread marker and, for expanded messages, the body, images, a company profile
 * button and a poll. bindViewHolder first resets the row's reused views and fills the collapsed
 * part. For expanded messages it then calls bindExpandedContent, which works on the image children
 * that bindViewHolder just added. The adapter also listens to scrolling: onScroll keeps a
 * per-position height table to place the ConfettiDrawable taken from the list background, and
 * onScrollStateChanged calls loadMoreListener once the last row is visible.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import app.camera.LayoutSizes;
import app.camera.SdkHolder;
import app.model.Company;
import app.model.Message;
import app.model.Place;
import app.screens.CalendarUtils;
import app.screens.CompanyProfileFragment;
import app.screens.MessagesFragment;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.PollWindowHelper;
import app.widget.ConfettiDrawable;

import com.squareup.picasso.RequestCreator;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.AspectImageView;
import androidx.core.content.ContextCompat;

public class MessagesListAdapter extends BaseListAdapter<Message, Object> implements AbsListView.OnScrollListener {

	/**
	 * Maps both view types from getItemViewType to the same row layout, so poll and plain messages
	 * differ only in which rows ListView reuses for them.
	 */
	private static HashMap<Integer, Integer> createLayoutMap() {
		HashMap<Integer, Integer> result = new HashMap<>();
		result.put(0, R.layout.messages_list_item);
		result.put(1, R.layout.messages_list_item);
		return result;
	}

	/**
	 * Caches a row's subviews once per inflated row. position holds the index of the message last
	 * bound to the row. pollView is not looked up; bindExpandedContent creates it for poll
	 * messages and clears it for others.
	 */
	public static class ViewHolder {
		public View itemView;
		public ImageView logoView;
		public TextView companyNameView;
		public TextView messagesDateView;
		public TextView messageTitleView;
		public View messagesIsReadView;

		public LinearLayout	expandingLayout;
		public TextView messageBodyView;
		public ViewGroup messageBodyImagesContainer;
		public Button companyProfileButton;
		public View messageBoxView;

		public ViewGroup messagePollContainer;
		public TextView messagePollPoints;
		public TextView messagePollDescription;
		public ViewGroup messagePollQuestionsParentContainer;
		public Button pollSendAnswersButton;
		public ViewGroup pollView;

		public int position;

		public ViewHolder(View view) {
			itemView = view;
			logoView = view.findViewById(R.id.logoView);
			companyNameView = view.findViewById(R.id.companyNameView);
			messagesDateView = view.findViewById(R.id.messagesDateView);
			messageTitleView = view.findViewById(R.id.messageTitleView);
			messagesIsReadView = view.findViewById(R.id.messagesIsReadView);

			expandingLayout = view.findViewById(R.id.expandingLayout);

			messageBodyView = view.findViewById(R.id.messageBodyView);

			messageBodyImagesContainer = view.findViewById(R.id.messageBodyImagesContainer);

			companyProfileButton = view.findViewById(R.id.companyProfileButton);
			messageBoxView = view.findViewById(R.id.messageBoxView);

			messagePollContainer = view.findViewById(R.id.messagePollContainer);
			messagePollPoints = view.findViewById(R.id.messagePollPoints);
			messagePollDescription = view.findViewById(R.id.messagePollDescription);

			messagePollQuestionsParentContainer = view.findViewById(R.id.messagePollQuestionsParentContainer);
			pollSendAnswersButton = view.findViewById(R.id.pollSendAnswersButton);
		}
	}

	public int textColor;
	public int grayColor;
    public int highlightColor;

    /**
     * Taken lazily from the list background in bindViewHolder, the first time that background is a
     * ConfettiDrawable; while it is null, onScroll does nothing.
     */
    public ConfettiDrawable fastScroller;
    /**
     * Called from onScrollStateChanged when the last item is visible; may be null.
     */
    public Callback       loadMoreListener;

    /**
     * When set, this must be a MessagesFragment.CompanyNavigator, because the company profile
     * click handler casts it to that type; when it is null, the button does nothing.
     */
    public MessageNavigator pagerAdapter;

	public MessagesListAdapter(Context context, ArrayList<Message> messages) {
		super(context, createLayoutMap(), messages);

		Calendar nowCalendar = Calendar.getInstance();
		Calendar endCalendar = CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 23, Calendar.MINUTE, 59);
		endCalendar.set(Calendar.SECOND, 59);

		// endOfDayMillis is endCalendar's time minus the current time, measured once here at
		// construction.
		endOfDayMillis = endCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis();

		textColor = ColorUtils.getColor(context, R.color.white);
		grayColor = ColorUtils.getColor(context, R.color.gray_200);
		highlightColor = 0xfff3fbfc;
	}

	/**
	 * Used by Html.fromHtml for the body text. Every img source becomes the empty drawable, or
	 * null when the adapter has no context; body images are loaded as separate views in
	 * messageBodyImagesContainer.
	 */
	public Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {

			if (getContext() != null) {
				return ContextCompat.getDrawable(getContext(), R.drawable.empty_drawable);
			} else {
				return null;
			}
		}
	};

	@Override
	public Object createViewHolder(View view) {
		return new ViewHolder(view);
	}

	@Override
	public void bindViewHolder(int sectionIndex, Message item, Object viewHolderObj, final ViewGroup listView) {
		Message elem = item;
		ViewHolder holder = (ViewHolder)viewHolderObj;

		if (fastScroller == null && listView.getBackground() instanceof ConfettiDrawable) {
			fastScroller = (ConfettiDrawable)listView.getBackground();
		}

		holder.position = sectionIndex;

		// A recycled row may still carry the button and listener of an expanded message, so both
		// are reset here; only bindExpandedContent shows them again.
		holder.companyProfileButton.setVisibility(View.GONE);
		holder.companyProfileButton.setOnClickListener(null);

		// LinkMovementMethod makes links in the HTML body clickable.
		holder.messageBodyView.setMovementMethod(LinkMovementMethod.getInstance());

		// The local logo is the shop icon, else the company placeholder, else the app logo. It
		// stays only when no logo URL is requested further down; otherwise the request's
		// placeholder, then the loaded or error image, replace it.
		Place shop = elem.shop;
		if (shop != null) {
			holder.logoView.setImageResource(shop.iconResId);
		}else{
			Company company = elem.company;
			if (company == null) {
				holder.logoView.setImageResource(R.drawable.ic_mint_logo_50dp);
			}else{
				holder.logoView.setImageResource(company.logoPlaceholder);
			}
		}
		holder.messageTitleView.setText(elem.subject);

		Calendar nowCalendar = Calendar.getInstance();
		Calendar elemCalendar = elem.getCreatedDate();

		long diff = nowCalendar.getTimeInMillis() - elemCalendar.getTimeInMillis();
		String formatSpecifier = "dd.MM.yyyy";
		Calendar startCalendar = (Calendar)nowCalendar.clone();
		startCalendar.set(Calendar.HOUR_OF_DAY, 0);
		startCalendar.set(Calendar.MINUTE, 0);
		startCalendar.set(Calendar.SECOND, 0);
		startCalendar.set(Calendar.MILLISECOND, 0);
		long sinceStartOfDayMillis = nowCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
		// sinceStartOfDayMillis is the time elapsed today, taken at bind time. Example with 10
		// hours elapsed: a message 2 hours old shows "H:mm", one 3 days old shows a weekday name, and
		// one 8 days old or dated in the future shows "dd.MM.yyyy".
		if ((diff >= 0) && (diff <= sinceStartOfDayMillis)) {
			formatSpecifier = "H:mm";
		}else if ((diff > sinceStartOfDayMillis) && (diff < (sinceStartOfDayMillis + 86400000L * 6))) {
			formatSpecifier = "EEEE";
		}

		String dateString = DateFormat.format(formatSpecifier, elemCalendar).toString();
		holder.messagesDateView.setText(dateString);

		if (elem.isRead) {
			holder.messagesIsReadView.setVisibility(View.GONE);
		}else{
			holder.messagesIsReadView.setVisibility(View.VISIBLE);
		}

		// Rows are recycled, so image views from the previous message are dropped before
		// rebuilding. When there is an attachment, its image is added first at child 0, and the
		// body image URLs follow in order; bindExpandedContent depends on this order.
		if (holder.messageBodyImagesContainer.getChildCount() > 0) {
			holder.messageBodyImagesContainer.removeAllViews();
		}
		boolean hasText = !TextUtils.isEmpty(elem.body);
		boolean hasImage = (elem.attachment != null);

		if (hasImage) {
			AspectImageView messageImageView = new AspectImageView(listView.getContext());

			LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
			imageViewParams.setMargins(0, DimensionUtils.dpToPx(10), 0, 0);
			messageImageView.setLayoutParams(imageViewParams);
			holder.messageBodyImagesContainer.addView(messageImageView);

			// The attachment URL is built for the clamped screen width.
			int screenWidth = LayoutSizes.clampedScreenWidth(getContext());
			String imageUrl = elem.attachment.getShowUrlWithWidth(screenWidth);

			RequestCreator request = SdkHolder.getInstance(getContext()).load(imageUrl);
			request.fit();
			request.placeholder(R.drawable.empty_drawable_21);
			request.error(R.drawable.empty_drawable_21);
			request.into(messageImageView, null);
		}

		// Body image views are added only when the body text is non-empty, so a message with image
		// URLs but no body gets none of them.
		if (hasText) {
			ArrayList<String> images = elem.getImageUrls();

			for(int i = 0; i < images.size(); i++) {
				AspectImageView messageImageView = new AspectImageView(listView.getContext());

				LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
				imageViewParams.setMargins(0, DimensionUtils.dpToPx(10), 0, 0);
				messageImageView.setLayoutParams(imageViewParams);
				holder.messageBodyImagesContainer.addView(messageImageView);

				String url = images.get(i);
				RequestCreator request = SdkHolder.getInstance(getContext()).load(url);
				request.fit();
				request.placeholder(R.drawable.empty_drawable_21);
				request.error(R.drawable.empty_drawable_21);
				request.into(messageImageView, null);
			}

			holder.messageBodyView.setVisibility(View.VISIBLE);
			Spanned messageBodyText = Html.fromHtml(elem.body, imageGetter, null);
			holder.messageBodyView.setText(messageBodyText);
		}else{
			holder.messageBodyView.setVisibility(View.GONE);
			holder.messageBodyView.setText(null);
		}

		// This check comes after both image loops, so the container is hidden when there is
		// neither an attachment nor a body image; bindExpandedContent reads this visibility.
		if (holder.messageBodyImagesContainer.getChildCount() > 0) {
			holder.messageBodyImagesContainer.setVisibility(View.VISIBLE);
		}else{
			holder.messageBodyImagesContainer.setVisibility(View.GONE);
		}

		// Collapsed rows show a one-line title and hide the expanded part. Expanded rows lift the
		// line limit and bind the body, images and poll in bindExpandedContent, which needs the
		// container visibility set just above.
		if (!elem.expanded) {
			holder.expandingLayout.setVisibility(View.GONE);
			holder.messageTitleView.setMaxLines(1);
		}else{
			holder.expandingLayout.setVisibility(View.VISIBLE);
			holder.messageTitleView.setMaxLines(Integer.MAX_VALUE);

			bindExpandedContent(sectionIndex, holder, listView);
		}

		final Place shopOfMessage = elem.shop;
		final Company company = elem.company;

		// Cancels any load still aimed at this logo view from an earlier bind of the recycled row,
		// so it cannot overwrite the current message's logo. The message's company takes
		// precedence over its shop; with neither, the app name and logo are shown.
		SdkHolder.getInstance(getContext()).cancelRequest(holder.logoView);
		if (company != null) {
			holder.companyNameView.setText(company.name);

			String url = company.logo.url;
			if (!TextUtils.isEmpty(url)) {
				RequestCreator request = SdkHolder.getInstance(getContext()).load(url);
				request.fit();
				request.placeholder(R.drawable.empty_drawable);
				request.error(company.logoPlaceholder);
				request.into(holder.logoView, null);
			}
		}else if (shopOfMessage != null) {
			holder.companyNameView.setText(shopOfMessage.name);

			Company shopCompany = shopOfMessage.company;
			if (shopCompany != null) {
				String url = shopCompany.logo.url;
				if (!TextUtils.isEmpty(url)) {
					RequestCreator request = SdkHolder.getInstance(getContext()).load(url);
					request.fit();
					request.placeholder(R.drawable.empty_drawable);
					request.error(shopCompany.logoPlaceholder);
					request.into(holder.logoView, null);
				}
			}
		}else{
			holder.companyNameView.setText(R.string.app_name);
			holder.logoView.setImageResource(R.drawable.ic_mint_logo_50dp);
		}

		// Stores the holder on the box view so it can be reached from that view; the touch
		// listener gets the adapter, this position and the list.
		holder.messageBoxView.setTag(holder);
		holder.messageBoxView.setOnTouchListener(new ItemTouchListener(this, sectionIndex, listView));

		// itemHeight is measured once, from the first collapsed row bound, and then reused;
		// expanded rows are skipped because their height includes the expanded part.
		if ((this.itemHeight == -1) && (!elem.expanded)) {
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			holder.itemView.measure(widthSpec, heightSpec);
			this.itemHeight = holder.itemView.getMeasuredHeight();
		}

		elem.position = itemHeight;
	}

	public long endOfDayMillis;

	public int itemHeight = -1;
	public int lastPosition = -1;
	/**
	 * Last seen height of each row, keyed by adapter position; onScroll fills it as each row
	 * becomes the first visible one.
	 */
	public SparseIntArray itemHeights = new SparseIntArray();

	/**
	 * Binds the expanded part for items.get(sectionIndex). It must run after bindViewHolder has
	 * filled messageBodyImagesContainer and set its visibility, because it reloads those image
	 * views in place and adds none.
	 */
	public final void bindExpandedContent(final int sectionIndex, final ViewHolder holder, final ViewGroup listView) {
		Message elem = items.get(sectionIndex);

		// The profile button uses the message's company, or else the shop's company; with neither,
		// it stays hidden as bindViewHolder left it.
		final Company company = (elem.company == null) ? ((elem.shop != null) ? elem.shop.company : null) : elem.company;
		if (company != null) {
			holder.companyProfileButton.setVisibility(View.VISIBLE);
			holder.companyProfileButton.setEnabled(true);
			holder.companyProfileButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (pagerAdapter != null) {
						MessagesFragment.CompanyNavigator navigator = (MessagesFragment.CompanyNavigator) pagerAdapter;
						CompanyProfileFragment profileFragment = new CompanyProfileFragment();
						Bundle bundle = new Bundle();
						bundle.putLong("companyId", company.id);
						bundle.putString("baseCompany", company.toJson().toString());
						profileFragment.setArguments(bundle);
						navigator.fragment.getMainActivity().showWindow(profileFragment, true);
					}
				}
			});
		}

		// Expanded rows reload the same images with centerCrop on a gray background. Example: an
		// attachment plus two body URLs gives three children; childCount drops to 2, and the body
		// images map to children 1 and 2. Math.min keeps the loop within both the children and the
		// URL list when their counts differ.
		if (holder.messageBodyImagesContainer.getVisibility() == View.VISIBLE) {
			boolean hasImage = (elem.attachment != null);
			if (hasImage && (holder.messageBodyImagesContainer.getChildCount() > 0)) {
				AspectImageView messageImageView = (AspectImageView)holder.messageBodyImagesContainer.getChildAt(0);
				messageImageView.setImageResource(R.drawable.empty_drawable_21);
				messageImageView.setBackgroundColor(grayColor);
				messageImageView.setAdjustViewBounds(true);

				int screenWidth = LayoutSizes.clampedScreenWidth(getContext());
				String imageUrl = elem.attachment.getShowUrlWithWidth(screenWidth);

				RequestCreator request = SdkHolder.getInstance(getContext()).load(imageUrl);
				request.fit();
				request.centerCrop();
				request.placeholder(R.drawable.empty_drawable_21);
				request.error(R.drawable.empty_drawable_21);
				request.into(messageImageView, null);
			}
			ArrayList<String> images = elem.getImageUrls();

			int childCount = holder.messageBodyImagesContainer.getChildCount();
			if (hasImage) {
				--childCount;
			}
			int imageCount = Math.min(childCount, images.size());
			for (int i = 0; i < imageCount; ++i) {
				AspectImageView messageImageView = (AspectImageView)holder.messageBodyImagesContainer.getChildAt(hasImage ? (i + 1) : i);
				messageImageView.setImageResource(R.drawable.empty_drawable_21);
				messageImageView.setBackgroundColor(grayColor);
				messageImageView.setAdjustViewBounds(true);

				String url = images.get(i);
				RequestCreator request = SdkHolder.getInstance(getContext()).load(url);
				request.fit();
				request.centerCrop();
				request.placeholder(R.drawable.empty_drawable_21);
				request.error(R.drawable.empty_drawable_21);
				request.into(messageImageView, null);
			}
		}

		if (elem.poll != null) {
			holder.messagePollContainer.setVisibility(View.VISIBLE);

			Spannable pollPointsMessage = PollWindowHelper.buildStatusMessage(listView.getContext(), elem.poll);
			holder.messagePollPoints.setText(pollPointsMessage);
			holder.messagePollDescription.setText(elem.poll.title);

			// The send button is hidden when the poll is already answered or the current time is
			// after its stop time. Otherwise its handler receives the list cast to AbsListView, so
			// listView must be one.
			boolean messageIsOutdated = elem.poll.isAnswered;
			boolean pollIsFinished = Calendar.getInstance().after(elem.poll.getStopCalendar());
			if (messageIsOutdated || pollIsFinished) {
				holder.pollSendAnswersButton.setOnClickListener(null);
				holder.pollSendAnswersButton.setVisibility(View.GONE);
			}else{
				holder.pollSendAnswersButton.setOnClickListener(new SendMessageClickHandler(this, (AbsListView)listView, sectionIndex));
				holder.pollSendAnswersButton.setVisibility(View.VISIBLE);
			}

			// The question views are rebuilt on every bind. The container is emptied and the
			// previous pollView is detached from whatever parent holds it, so the new LinearLayout
			// is the container's only child.
			if (holder.messagePollQuestionsParentContainer.getChildCount() > 0) {
				holder.messagePollQuestionsParentContainer.removeAllViews();
			}

			if (holder.pollView != null) {
				ViewGroup parent = (ViewGroup)holder.pollView.getParent();
				if (parent != null) {
					parent.removeView(holder.pollView);
				}
			}

			holder.pollView = new LinearLayout(listView.getContext());
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			holder.pollView.setLayoutParams(layoutParams);

			((LinearLayout)holder.pollView).setOrientation(LinearLayout.VERTICAL);

			PollWindowHelper.populateQuestions(listView.getContext(), elem.poll, holder.pollView, null);
			holder.messagePollQuestionsParentContainer.addView(holder.pollView);
		}else{
			if (holder.messagePollQuestionsParentContainer.getChildCount() > 0) {
				holder.messagePollQuestionsParentContainer.removeAllViews();
			}

			if (holder.pollView != null) {
				ViewGroup parent = (ViewGroup)holder.pollView.getParent();
				if (parent != null) {
					parent.removeView(holder.pollView);
				}
			}

			holder.pollView = null;

			holder.messagePollContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemViewType(int position) {
		return (items != null && items.get(position).poll != null) ? 1 : 0;
	}

	/**
	 * Scans the list's current children for the one whose ViewHolder was last bound to position,
	 * and returns null when that row is not among them. Each child's tag must be a ViewHolder, or
	 * the cast throws.
	 */
	public final View	findViewByPosition(ViewGroup listView, int position) {
		for (int index = 0; index < listView.getChildCount(); ++index) {
			View childView = listView.getChildAt(index);
			ViewHolder holder = (ViewHolder) childView.getTag();
			if (holder.position == position) {
				return childView;
			}
		}
		return null;
	}

	/**
	 * Assumed total content height in pixels; onScroll uses it as the basis for the divisor of the
	 * scroller position.
	 */
	public int scrollRange = DimensionUtils.dpToPx(4000);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs only when a scroller exists and the list has more items than are visible. It
		// records the first visible row's current height, then sums the heights of all recorded
		// rows above it; rows never seen first add nothing.
		if ((fastScroller != null) && (totalItemCount > 0) && (totalItemCount > visibleItemCount)) {
			try {
				int oldHeight = itemHeights.get(firstVisibleItem);
				View firstRow = view.getChildAt(0);
				int currentHeight = firstRow.getHeight();
				if (oldHeight != currentHeight) {
					itemHeights.put(firstVisibleItem, currentHeight);
				}

				int totalHeight = 0;
				for (int index = 0; index < itemHeights.size(); ++index) {
					if (itemHeights.keyAt(index) < firstVisibleItem) {
						totalHeight += itemHeights.valueAt(index);
					}
				}

				// The offset is the row heights above, plus one divider per row above, minus the
				// first row's y, which is negative when that row is partly scrolled off. Example:
				// 1000 px of heights, 10 rows, 2 px dividers and y = -50 give 1070. With
				// scrollRange minus the list height at 4280, that is 0.25, inverted to 0.75 and
				// clamped to 0..1. Math.max(...,1) keeps the divisor positive.
				int dividers = (view instanceof ListView) ? ((ListView)view).getDividerHeight() : 0;
				float barPosition =  (totalHeight + (firstVisibleItem * dividers) - firstRow.getY()) / (float)Math.max(scrollRange - view.getHeight(), 1);
				barPosition = Math.min(Math.max(0.0f, 1.0f - barPosition), 1);

				fastScroller.setYProgress(barPosition);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ListAdapter adapter = view.getAdapter();
		int lastVisible = view.getLastVisiblePosition();
		if ((adapter.getCount() > 0) && (lastVisible >= (adapter.getCount() - 1))) {
			if (loadMoreListener != null) {
				loadMoreListener.call();
			}
		}
	}

    public interface MessageNavigator {

	}
}
