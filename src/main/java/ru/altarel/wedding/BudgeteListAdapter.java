/*
 * Feeds an ExpandableListView with budget groups and their items, and gives each group one extra
 * trailing row that acts as an "add item" footer. Two status lists mirror the view: groupStatus
 * holds 1 for each expanded group and 0 otherwise, and itemStatus holds 1 for each item marked for
 * batch deletion. The constructor wires the list listeners. A long press on a group opens a
 * context-menu dialog that routes to open, edit, delete or add. A long press on an item starts an
 * action mode in which taps toggle selection and a counter. A plain tap edits an item, or adds one
 * when it lands on the footer. Edits and inserts go through intents to BudgetePanelEdit, while
 * deletions go straight to the data source, after which refreshData reloads the groups and totals
 * and the status lists have to be brought back in step with them.
 */
package ru.altarel.wedding;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BudgeteListAdapter extends BaseExpandableListAdapter {
	
	private Context					mContext;
    /**
     * The same object as mContext, cast once in the constructor; it supplies action modes, the
     * menu inflater, dialogs, string resources and the footer sum views.
     */
    private final SherlockActivity mActivity;
	private List<BudgeteGroup>		mGroupCollection; 
    private WeddingDataSource       mDatasource;
    /**
     * Expansion flag per group position, 1 expanded and 0 collapsed; written by the expand and
     * collapse listeners and read to choose the group row look and the menu's open/close toggle.
     */
    private List<Integer>           groupStatus;
    /**
     * Selection flag per item, indexed by group then child, 1 when marked in batch mode; each
     * inner list has one entry per real item and none for the footer row.
     */
    private List<List<Integer>>     itemStatus;
    private ExpandableListView      mExpandableListView;
    /**
     * Its tag carries the position of the long-pressed group, which the menu click handler reads
     * back.
     */
    private WeddingContextMenu      mGroupContextMenu;
    /**
     * Non-null only while the batch selection action mode is active; most click handlers branch on
     * it.
     */
    private ActionMode              mCabMode;

    /**
     * Ids compared against the menu id passed to the group context menu listener.
     */
    private final int               GROUP_MENU_ITEM_OPEN = 1;
    private final int               GROUP_MENU_ITEM_EDIT = 2;
    private final int               GROUP_MENU_ITEM_DELETE = 3;
    private final int               GROUP_MENU_ITEM_ADD = 4;

	/**
	 * The context must be a SherlockActivity, since it is cast to one. The status lists are built
	 * before the listeners and totals because later code indexes them by group. setBudgeteCost
	 * reads the footer views from the activity, so the activity's layout must already contain both
	 * footer ids.
	 */
	public BudgeteListAdapter(Context pContext,
                              WeddingDataSource pDatasource,
                              ExpandableListView pExpandableListView,
                              List<BudgeteGroup> pGroupCollection,
                              WeddingContextMenu pGroupContextMenu) {
		this.mContext = pContext;
        this.mActivity = (SherlockActivity) this.mContext;
		this.mDatasource = pDatasource;
		this.mGroupCollection = pGroupCollection;
		this.mExpandableListView = pExpandableListView;
		this.mGroupContextMenu = pGroupContextMenu;
		this.initGroupStatus();
        this.initChildStatus();
        this.setListEvent();
        this.setBudgeteCost();
	}

    /**
     * Reloads groups from the data source and recomputes the footer totals; groupStatus and
     * itemStatus are left as they are, so callers adjust or rebuild them (deleteChilds calls
     * initChildStatus right after this).
     */
    public void refreshData() {
        this.mGroupCollection = mDatasource.getBudgeteGroups();
        this.setBudgeteCost();
    }
	
	private void setListEvent() {
		mGroupContextMenu.setOnClickListener(new WeddingContextMenu.IconContextMenuOnClickListener() {
			@Override
			public void onClick(int menuId) {
				// The tag is the Integer stored when the group was long-pressed; it is unboxed
				// here.
				int groupPosition = (int) mGroupContextMenu.getTag();
				switch(menuId) {
					case GROUP_MENU_ITEM_OPEN:
						// Toggle: an expanded group (1) is collapsed, any other is expanded; the
						// expand and collapse listeners then update groupStatus.
						if (groupStatus.get(groupPosition).equals(1)) {
							mExpandableListView.collapseGroup(groupPosition);
						} else {
							mExpandableListView.expandGroup(groupPosition);
						}
						break;
					case GROUP_MENU_ITEM_EDIT:
                        editGroup(groupPosition);
						break;
					case GROUP_MENU_ITEM_DELETE:
                        deleteGroup(groupPosition);
						break;
					case GROUP_MENU_ITEM_ADD:
                        addChild(groupPosition);
						break;
				}
			}
		});

        // Batch mode starts off when the listeners are installed.
        mCabMode = null;
		
		// These two listeners keep groupStatus in step with the view, including changes made
		// through the menu toggle or stateAllGroups.
		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int index) {
				groupStatus.set(index, 1);
			}
		});
		
		mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int index) {
				groupStatus.set(index, 0);
			}		
		});

        /**
         * Обработчик длительного нажатия 
         */
        mExpandableListView.setOnItemLongClickListener(new ExpandableListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick( AdapterView<?> av, View v, int position, long id) {
                Vibrator vibro = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
                // The id is a packed position, and its type decides between item rows and group
                // headers.
                if ( ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    // Only real items qualify, because the last child index is the footer
                    // (getChildrenCount adds one). With 3 items the count is 4, so children 0 to 2
                    // pass and child 3 does not.
                    if (ExpandableListView.getPackedPositionChild(id) < getChildrenCount(ExpandableListView.getPackedPositionGroup(id)) - 1) {
                        vibro.vibrate(25);
                        // A long press on an item starts batch mode when none is active and ends
                        // it otherwise.
                        if (mCabMode == null ) {
                            /**
                             * Контекстное меню
                             */
                            mCabMode = mActivity.startActionMode(new ActionMode.Callback() {
                                @Override
                                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                    mActivity.getSupportMenuInflater().inflate(R.menu.budgete_context_action_bar, menu);
                                    return true;
                                }

                                @Override
                                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                    return false;
                                }

                                @Override
                                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                    switch(item.getItemId()) {
                                        case R.id.budgete_delete_item:
                                            deleteChilds();
                                            break;
                                    }
                                    mode.finish();
                                    return true;
                                }

                                @Override
                                public void onDestroyActionMode(ActionMode mode) {
                                    resetChildStatus();
                                    notifyDataSetChanged();
                                    if (mode == mCabMode) {
                                        mCabMode = null;
                                    }
                                }
                            });

                            /**
                             * Устанавливаем в комтекстное меню свой view
                             */
                            View contextActionBarView = LayoutInflater.from(mContext).inflate(R.layout.budgete_action_bar_mass_delete, null);
                            mCabMode.setCustomView(contextActionBarView);
                            final ActionBarHelper abh = new ActionBarHelper();
                            abh.titleView = (TextView) contextActionBarView.findViewById(R.id.budgete_cab_selected);
                            abh.titleView.setText("0");
                            mCabMode.setTag(abh);
                            // Returns false after starting the mode; the counter is raised only
                            // when a child click toggles a row.
                            return false;
                        } else {
                            mCabMode.finish();
                        }
                        return true;
                    }
                    return false;
                } else if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    // Group menus are offered only outside batch mode; the press returns false
                    // either way.
                    if (mCabMode == null) {
                        vibro.vibrate(25);
                        /**
                         * Меню для groups
                         */
                        GroupHolder groupHolder = (GroupHolder) v.getTag();
                        final String groupName = groupHolder.getNameTitle();
                        final int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                        mGroupContextMenu.setTitle(groupName);
                        mGroupContextMenu.setTag(groupPosition);
                        // The dialog is shown through the activity by the menu's id; its click
                        // listener reads back the group position stored just above.
                        mActivity.showDialog(mGroupContextMenu.getId());
                    }
                    return false;
                } else {
                    return false;
                }
            }
        });

        /**
         * Обработчик нажатий по строке. Если внутри childs - выделяет их для действий,
         * Если  на footer - добавляет новый пункт.
         */
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                /**
                 * Если не на последнем item в группе
                 */
                if (childPosition < getChildrenCount(groupPosition) - 1) {
                    if (mCabMode == null) {
                        /**
                         * Если не в режиле пакетной оперции, вызываем редактирование
                         */
                        editChild(groupPosition, childPosition);
                    } else {
                        /**
                         * Подсчитываем количество выделенных child
                         */
                        ActionBarHelper abh = (ActionBarHelper)mCabMode.getTag();
                        // Flips the flag, so 0 becomes 1 and 1 becomes 0.
                        int status = itemStatus.get(groupPosition).get(childPosition);
                        itemStatus.get(groupPosition).set(childPosition , 1-status);
                        int count = Integer.valueOf(abh.titleView.getText().toString());
                        // Adds one on select and subtracts one on deselect. From 3 with status 0
                        // the count becomes 3 - 0 + 1 = 4; with status 1 it becomes 3 - 2 + 1 = 2.
                        count = count - status*2 + 1;
                        abh.titleView.setText(String.valueOf(count));

                        // Deselecting the last marked item brings the count to 0 and ends batch
                        // mode, whose destroy callback redraws the rows.
                        if (count > 0) {
                            notifyDataSetChanged();
                        } else {
                            mCabMode.finish();
                        }
                    }
                } else {
                    /**
                     * если footer - добавить child
                     */
                    if (mCabMode == null) {
                        // A footer tap adds an item only outside batch mode.
                        addChild(groupPosition);
                    }
                }
                return false;
            }
        });

    }

    public void setBudgeteCost() {
        /**
         * Устанавливаем сумму расходов в футтер
         */
        Locale locale = new Locale(mActivity.getString(R.string.language), mActivity.getString(R.string.country));
        BigDecimal realSum = BigDecimal.ZERO;
        BigDecimal approxSum = BigDecimal.ZERO;
        // Totals are the sums of each group's real and approximate costs; an empty collection
        // shows zero for both.
        for (int i = 0; i < mGroupCollection.size(); i++) {
            realSum = realSum.add(mGroupCollection.get(i).getRealCost());
            approxSum = approxSum.add(mGroupCollection.get(i).getApproxCost());
        }
        // Both TextViews are looked up on the activity, not inside the list.
        TextView realTextView = (TextView)mActivity.findViewById(R.id.budgete_real_footer_sum_id);
        realTextView.setText(WeddingFormatHelper.formatCurrency(locale, realSum));

        TextView approxTextView = (TextView)mActivity.findViewById(R.id.budgete_approx_footer_sum_id);
        approxTextView.setText(WeddingFormatHelper.formatCurrency(locale, approxSum));
    }
	
	@Override
	public String getChild(int groupPosition, int childPosition) {
		// Returns the item's name rather than the item, unlike getGroup, which returns the group
		// object.
		return mGroupCollection.get(groupPosition).getItems().get(childPosition).getName();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are their positions within the group, and group ids are likewise group
		// positions.
		return childPosition;
	}

	@Override
	public View getChildView(
			int groupPosition,
			int childPosition,
			boolean isLastChild,
			View view,
			ViewGroup parent) {
		
		// The last child is always the footer row, which is inflated anew each time and carries no
		// tag.
		if (!isLastChild) {
			ChildHolder childHolder;
			// повторно используемое view
			if (view == null || view.getTag() == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.budgete_list_group_item, null);
				childHolder = new ChildHolder();
				childHolder.backgroundLayout = (LinearLayout) view.findViewById(R.id.budgete_item_child_layout_id);
				childHolder.nameView = (TextView) view.findViewById(R.id.budgete_item_name_id);
				childHolder.realCostView = (TextView) view.findViewById(R.id.budgete_item_real_cost_id);
				childHolder.approxCostView = (TextView) view.findViewById(R.id.budgete_item_approx_cost_id);
				view.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) view.getTag();
			}

            // Marked items get the hover background; the others get the selector.
            if (itemStatus.get(groupPosition).get(childPosition).equals(1) ) {
                childHolder.setBackground(R.drawable.budgete_group_item_background_hover);
            } else {
                childHolder.setBackground(R.drawable.budgete_group_item_background_selector);
            }

			String name = mGroupCollection.get(groupPosition).getItems().get(childPosition).getName();
			BigDecimal realCost = mGroupCollection.get(groupPosition).getItems().get(childPosition).getRealCost();
			BigDecimal approxCost = mGroupCollection.get(groupPosition).getItems().get(childPosition).getApproxCost();
			childHolder.setTitle(name);
			childHolder.setRealCost(realCost);
			childHolder.setApproxCost(approxCost);
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.budgete_list_group_footer, null);
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One more than the item count, for the footer row; a group with no items still reports
		// one child.
		return mGroupCollection.get(groupPosition).getItems().size() + 1;
	}

    /**
     * Rebuilds the selection grid from scratch with one zero per item in each group, so its sizes
     * match the current mGroupCollection; call it after the collection changes.
     */
    public void initChildStatus() {
        itemStatus = new ArrayList<List<Integer>>(mGroupCollection.size());
        for (int i=0;i<mGroupCollection.size();i++) {
            List<Integer> items = new ArrayList<Integer>(mGroupCollection.get(i).getItems().size());
            itemStatus.add(items);
        }

        /**
         * Инициализируем
         */
        for (int i = 0; i < mGroupCollection.size(); i++) {
            for (int j = 0;j < mGroupCollection.get(i).getItems().size() ; j++){
                itemStatus.get(i).add(0);
            }
        }
    }

    /**
     * Clears every flag without changing the list sizes.
     */
    public void resetChildStatus() {
        for (int i = 0; i < itemStatus.size(); i++) {
            for (int j = 0; j < itemStatus.get(i).size(); j++){
                itemStatus.get(i).set(j, 0);
            }
        }
    }

	/**
	 * Closes the group menu if it is open, then opens the editor in insert mode for the group; all
	 * extras are strings, including the group id.
	 */
	public void addChild(int groupPosition) {
        if (mGroupContextMenu.isShowing()) {
            mGroupContextMenu.closeMenu();
        }

		Intent intent = new Intent(mContext, BudgetePanelEdit.class);
		intent.putExtra("type", "child");
		intent.putExtra("action", "insert");
		intent.putExtra("group_id", mGroupCollection.get(groupPosition).getId().toString());
		mActivity.startActivity(intent);
	}

	/**
	 * Works like addChild but uses update mode and also passes the item's id.
	 */
	public void editChild(int groupPosition, int childPosition) {
        if (mGroupContextMenu.isShowing()) {
            mGroupContextMenu.closeMenu();
        }

		Intent intent = new Intent(mContext, BudgetePanelEdit.class);
		intent.putExtra("type", "child");
		intent.putExtra("action", "update");
		intent.putExtra("group_id", mGroupCollection.get(groupPosition).getId().toString());
		intent.putExtra("child_id", mGroupCollection.get(groupPosition).getItems().get(childPosition).getId().toString());
		mActivity.startActivity(intent);
	}

    /**
     * Deletes from the data source only; the in-memory collection and status lists are not touched
     * here.
     */
    public void deleteChild(int groupPosition, int childPosition) {
        mDatasource.deleteBudgeteItem(mGroupCollection.get(groupPosition).getItems().get(childPosition));
    }

    /**
     * Walks every group and, within each, the items from last to first, deleting those flagged 1.
     * The positions index the collection loaded before the loop; afterwards the groups are
     * reloaded, the grid is rebuilt to the new sizes and the list is redrawn.
     */
    private void deleteChilds() {
        for (int i = 0; i < itemStatus.size(); i++) {
            for (int j = itemStatus.get(i).size() - 1 ;j >= 0 ; j--){
                if (itemStatus.get(i).get(j).equals(1)) {
                    deleteChild(i,j);
                }
            }
        }
        refreshData();
        initChildStatus();
        notifyDataSetChanged();
    }

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupCollection.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupCollection.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(
			int groupPosition,
			boolean isExpanded,
			View convertView,
			ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.budgete_list_group, null);

			groupHolder = new GroupHolder();
			groupHolder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.budgete_group_layout_id);
			groupHolder.nameView = (TextView) convertView.findViewById(R.id.budgete_group_name_id);
			groupHolder.approxCostView = (TextView) convertView.findViewById(R.id.budgete_group_approx_cost_id);
			groupHolder.realCostView = (TextView) convertView.findViewById(R.id.budgete_group_real_cost_id);
			groupHolder.statusView = (ImageView) convertView.findViewById(R.id.budgete_group_status_img_id);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		
		// A collapsed group (0) gets the full background and up arrow, an expanded one the top
		// background and down arrow.
		if (groupStatus.get(groupPosition).equals(0)) {
			groupHolder.setBackground(R.drawable.budgete_group_full_background);
			groupHolder.setStatus(R.drawable.budgete_group_up);
		} else {
			groupHolder.setBackground(R.drawable.budgete_group_top_background);
			groupHolder.setStatus(R.drawable.budgete_group_down);
		}
		
		String name = mGroupCollection.get(groupPosition).getName();
		BigDecimal approxCost = mGroupCollection.get(groupPosition).getApproxCost();
		BigDecimal realCost = mGroupCollection.get(groupPosition).getRealCost();
		
		groupHolder.setNameTitle(name);
		groupHolder.setApproxCost(approxCost);
		groupHolder.setRealCost(realCost);
		
		return convertView;
	}

	/**
	 * Every group starts collapsed.
	 */
	public void initGroupStatus() {
		groupStatus = new ArrayList<Integer>(mGroupCollection.size());
		for (int i = 0; i < mGroupCollection.size(); i++) {
			groupStatus.add(0);
		}
	}

	public void resetGroupStatus() {
		for (int i = 0; i < groupStatus.size(); i++) {
			groupStatus.set(i, 0);
		}
	}

	/**
	 * Returns the live list held by the adapter, which the listeners also write to.
	 */
	public List<Integer> getGroupStatus() {
		return groupStatus;
	}

	public void setGroupStatus(List<Integer> groupStatus) {
		this.groupStatus = groupStatus;
	}
	
	/**
	 * Inserts a group with a fixed default name, appends a collapsed flag and an empty selection
	 * list, reapplies expansion by index, then reloads and redraws.
	 */
	public void addGroup() {
		BudgeteGroup bg = new BudgeteGroup();
		bg.setName("Новая группа");
		mDatasource.insertBudgeteGroup(bg);
		groupStatus.add(0);
        itemStatus.add(new ArrayList<Integer>());
		stateAllGroups(groupStatus);
        refreshData();
		notifyDataSetChanged();
	}
	
	public void editGroup(int groupPosition) {
        if (mGroupContextMenu.isShowing()) {
            mGroupContextMenu.closeMenu();
        }

		Intent intent = new Intent(mContext, BudgetePanelEdit.class);
		intent.putExtra("type", "group");
		intent.putExtra("action", "update");
		intent.putExtra("group_id", mGroupCollection.get(groupPosition).getId().toString());
		mActivity.startActivity(intent);
	}
	
	public void deleteGroup(int groupPosition) {
		mDatasource.deleteBudgeteGroup(mGroupCollection.get(groupPosition));
		// remove(int) on a List<Integer> removes by index, so the flags after the deleted group
		// shift down; stateAllGroups then applies the shifted flags to the list view.
		groupStatus.remove(groupPosition);
        itemStatus.remove(groupPosition);
		stateAllGroups(groupStatus);
        refreshData();
		notifyDataSetChanged();
	}

	/**
	 * Expands or collapses each group by index to match the flags; each call also fires the
	 * listeners, which write the same value back.
	 */
	public void stateAllGroups(List<Integer> state) {

		for (int i = 0; i < state.size(); i++) {
			if (state.get(i).equals(1)) {
				mExpandableListView.expandGroup(i);
			} else {
				mExpandableListView.collapseGroup(i);
			}
		}
	}
	
	public void expandAllGroups() {
		for (int i = 0; i < this.getGroupCount(); i++) {
			mExpandableListView.expandGroup(i);
		}
	}
	
	public void collapseAllGroups() {
		for (int i = 0; i < this.getGroupCount(); i++) {
			mExpandableListView.collapseGroup(i);
		}
	}

	/**
	 * Passes the current groups to the mail helper to build a report.
	 */
	public void sendReport() {
		WeddingMailHelper mailHelper = new WeddingMailHelper(mContext);
		mailHelper.sendBudgeteReport(mGroupCollection);
	}

    /**
     * Holds the counter TextView of the action mode's custom view; its text doubles as the
     * selection count.
     */
    class ActionBarHelper {
        TextView titleView;
        public void setTitle(String title) {
            titleView.setText(title);
        }
    }
	
	/**
	 * Cached views of one group row, stored as that row's tag.
	 */
	class GroupHolder {
		RelativeLayout backgroundLayout;
		TextView nameView;
		TextView realCostView;
		TextView approxCostView;
		ImageView statusView;
		
		public void setBackground(int resourceId) {
			backgroundLayout.setBackgroundResource(resourceId);
		}
		
		public void setNameTitle(String title) {
			nameView.setText(title);
		}
		
		public String getNameTitle() {
			return nameView.getText().toString();
		}
		
		/**
		 * Builds the locale from string resources on each call before formatting the amount.
		 */
		public void setRealCost(BigDecimal cost) {
	    	Locale locale = new Locale(mActivity.getString(R.string.language), mActivity.getString(R.string.country));
            realCostView.setText(WeddingFormatHelper.formatCurrency(locale, cost));
		}
		
		public void setApproxCost(BigDecimal cost) {
	    	Locale locale = new Locale(mActivity.getString(R.string.language), mActivity.getString(R.string.country));
            approxCostView.setText(WeddingFormatHelper.formatCurrency(locale, cost));
		}

		public void setStatus(int resourceId) {
			statusView.setBackgroundResource(resourceId);
		}
	}
	
	/**
	 * Cached views of one item row; footer rows never carry it.
	 */
	class ChildHolder {
		LinearLayout backgroundLayout;
		TextView nameView;
		TextView realCostView;
		TextView approxCostView;
		
		public void setBackground(int resourceId) {
			backgroundLayout.setBackgroundResource(resourceId);
		}
		
		public void setTitle(String title) {
			nameView.setText(title);
		}
		
		public void setRealCost(BigDecimal cost) {
	    	Locale locale = new Locale(mActivity.getString(R.string.language), mActivity.getString(R.string.country));
            realCostView.setText(WeddingFormatHelper.formatCurrency(locale, cost));
		}
		
		public void setApproxCost(BigDecimal cost) {
	    	Locale locale = new Locale(mActivity.getString(R.string.language), mActivity.getString(R.string.country));
            approxCostView.setText(WeddingFormatHelper.formatCurrency(locale, cost));
		}
	}
}
