package ru.altarel.wedding;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Context menu shown as a dialog whose entries are an icon and a text. The activity hands the
 * dialog built by createMenu to showDialog(getId()) and shows the same dialog again on later
 * calls, so the title is also set on a dialog that is already built.
 */
public class WeddingContextMenu {

	public interface IconContextMenuOnClickListener {
		/**
		 * menuId is the action id given to addItem.
		 */
		void onClick(int menuId);
	}

	private final Activity mActivity;
	private final int mId;
	private final ArrayList<MenuItem> mItems = new ArrayList<MenuItem>();
	private IconContextMenuOnClickListener mListener;
	private AlertDialog mDialog;
	private String mTitle;
	private Object mTag;
	/**
	 * True from the dialog's show until an entry is chosen or the menu is cancelled or closed, so
	 * a dialog that the activity dismisses on a configuration change still counts as open.
	 */
	private boolean mShowing;

	public WeddingContextMenu(Activity activity, int id) {
		mActivity = activity;
		mId = id;
	}

	public void addItem(Resources res, int textId, int iconId, int actionId) {
		mItems.add(new MenuItem(res.getString(textId), res.getDrawable(iconId), actionId));
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		mListener = listener;
	}

	public Dialog createMenu() {
		ArrayAdapter<MenuItem> adapter = new ArrayAdapter<MenuItem>(mActivity,
				android.R.layout.select_dialog_item, android.R.id.text1, mItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, null, null, null);
				view.setCompoundDrawablePadding(16);
				return view;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mTitle);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mShowing = false;
				if (mListener != null) mListener.onClick(mItems.get(which).actionId);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mShowing = false;
			}
		});
		mDialog = builder.create();
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				mShowing = true;
			}
		});
		return mDialog;
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void closeMenu() {
		mShowing = false;
		if (mDialog != null) mDialog.dismiss();
	}

	public int getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
		if (mDialog != null) mDialog.setTitle(title);
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	private static class MenuItem {
		final String text;
		final Drawable icon;
		final int actionId;

		MenuItem(String text, Drawable icon, int actionId) {
			this.text = text;
			this.icon = icon;
			this.actionId = actionId;
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
