/*
 * Shows a searchable list of groups as one flat list of rows, where flags on each GroupInfoData
 * mark it as a section header, an empty placeholder, a loading row or a real group. The
 * constructor builds a "for you" header with the recommended groups, then a "near" header with the
 * nearest groups, and puts a placeholder under any section that has no groups. getItemViewType
 * maps each row's flags to a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills group rows, marking those in selectedGroups as applied. filterList runs
 * GroupFilterClass over the rows it was built with and swaps the shown list in through setList;
 * addNearest, showLoader and hideLoader then edit whichever list is shown.
 */
package com.app.wayo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.listeners.OnGroupClickListener;
import com.app.wayo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows currently shown: at first the list built in the constructor, then the result list of
     * each filter run.
     */
    private List<GroupInfoData> data;
    private Context context;
    /**
     * Groups with a pending join request, matched through contains and so by GroupInfoData.equals;
     * these rows are drawn with a disabled button.
     */
    private List<GroupInfoData> selectedGroups;
    private final OnGroupClickListener listenerJoin;
    private List<GroupInfoData> recommended;
    private List<GroupInfoData> nearest;
    /**
     * Built once over the constructor's rows and reused by every filterList call.
     */
    private GroupFilterClass filter;

    @Override
    public int getItemViewType(int position) {
        // Flags are checked in the order empty, header, loader, and a row with no flag is a group;
        // a row flagged both header and loader is therefore a HEADER.
        return data.get(position).isEmpty()  ? VIEW_TYPES.EMPTY : (
                data.get(position).isHeader() ? VIEW_TYPES.HEADER : (
                        data.get(position).isLoader() ? VIEW_TYPES.PROGRESS : VIEW_TYPES.GROUP));
    }

    private class VIEW_TYPES {
        public static final int GROUP = 1;
        public static final int HEADER = 2;
        public static final int EMPTY = 3;
        public static final int PROGRESS = 4;
    }

    /**
     * Both lists must be non-null, since their sizes are read. For example, 2 recommended and 0
     * nearest give five rows: header, two groups, header, placeholder.
     */
    public SearchGroupsAdapter(Context context, List<GroupInfoData> recommended, List<GroupInfoData> nearest,
                               OnGroupClickListener listenerJoin){
        this.context = context;
        data = new ArrayList<>();
        this.listenerJoin = listenerJoin;
        selectedGroups = new ArrayList<>();

        GroupInfoData recommendTitle = new GroupInfoData();
        recommendTitle.setHeader(true);
        recommendTitle.setName(context.getString(R.string.search_groups_header_for_you));

        GroupInfoData nearestTitle = new GroupInfoData();
        nearestTitle.setHeader(true);
        nearestTitle.setName(context.getString(R.string.search_groups_header_near));

        GroupInfoData emptyTitle = new GroupInfoData();
        // A single placeholder object is added under each empty section, so with both sections
        // empty the same instance appears twice.
        emptyTitle.setEmpty(true);

        data.add(recommendTitle);
        this.recommended = recommended;
        if(this.recommended.size() == 0) data.add(emptyTitle);
        else data.addAll(this.recommended);

        data.add(nearestTitle);
        this.nearest = nearest;
        if(this.nearest.size() == 0) data.add(emptyTitle);
        else data.addAll(this.nearest);

        // The filter holds this same list object, so until the first search, appends made through
        // data also reach the rows a search starts from.
        filter = new GroupFilterClass(data, this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type outside the four constants.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPES.GROUP:
                View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_groups_item, parent, false);
                holder = new ViewHolderGroup(groupView);
                break;
            case VIEW_TYPES.HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_groups_header, parent, false);
                holder = new ViewHolderHeader(headerView);
                break;
            case VIEW_TYPES.EMPTY:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_groups_empty, parent, false);
                // Empty and loader rows reuse the header holder, and onBindViewHolder never reads
                // its title for them.
                holder = new ViewHolderHeader(emptyView);
                break;
            case VIEW_TYPES.PROGRESS:
                View loaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_progress, parent, false);
                holder = new ViewHolderHeader(loaderView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupInfoData item = data.get(position);
        // Empty and loader rows keep their inflated layout unchanged.
        if(!item.isEmpty() && !item.isLoader()) {
            if (item.isHeader()) {
                ((ViewHolderHeader) holder).title.setText(item.getName());
            } else {
                ((ViewHolderGroup) holder).numberMembers.setText("" + item.getMembers());
                ((ViewHolderGroup) holder).title.setText(item.getName());
                // A creator with no name falls back to the user_detail_unknown_distance string.
                if (StringUtils.isEmptyOrNull(item.getCreatorName())) {
                    ((ViewHolderGroup) holder).creator.setText(context.getString(R.string.user_detail_unknown_distance));
                } else {
                    ((ViewHolderGroup) holder).creator.setText(context.getString(
                            R.string.search_groups_created_by, item.getCreatorName()));
                }
                ((ViewHolderGroup) holder).description.setText(item.getDescription());
                // Both branches set text, selection and enabled state, because a recycled holder
                // keeps whatever the previous row left.
                if(selectedGroups.contains(item)){
                    ((ViewHolderGroup) holder).buttonText.setText(context.getString(R.string.search_groups_applied));
                    ((ViewHolderGroup) holder).view.setSelected(true);
                    ((ViewHolderGroup) holder).button.setEnabled(false);
                }else {
                    ((ViewHolderGroup) holder).buttonText.setText(context.getString(R.string.btn_apply));
                    ((ViewHolderGroup) holder).view.setSelected(false);
                    ((ViewHolderGroup) holder).button.setEnabled(true);
                }

                ((ViewHolderGroup) holder).bind(data.get(position), listenerJoin);
            }
        }
    }

    /**
     * Replaces the shown rows without notifying; publishResults notifies right after calling it.
     */
    public void setList(List<GroupInfoData> list){
        this.data = list;
    }

    /**
     * Filtering runs in the background through Filter, and the shown rows change only when
     * publishResults runs on the main thread.
     */
    public void filterList(String text) {
        filter.filter(text);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public GroupInfoData getItem(int position){
        return data.get(position);
    }

    /**
     * Tells headers apart by comparing the name with the two header strings, whereas
     * getItemViewType reads the header flag.
     */
    private boolean isHeader(GroupInfoData item){
        return item.getName().equals(context.getString(R.string.search_groups_header_for_you))
                || item.getName().equals(context.getString(R.string.search_groups_header_near));
    }

    /**
     * Appends a page of groups and keeps the loader last: the old loader is dropped, the groups
     * are added, then a new loader is added, which also notifies. For example, [H, g1, H, g2,
     * loader] plus [g3] becomes [H, g1, H, g2, g3, loader].
     */
    public void addNearest(List<GroupInfoData> newData){
        hideLoader();
        data.addAll(newData);
        showLoader();
        // After a search, data is the filter's list: the rows the next search starts from get the
        // new groups as well, before their own loader row.
        List<GroupInfoData> all = filter.groupList;
        // groupList always holds at least the four constructor rows, so its last row can be read;
        // the groups go before a trailing loader if there is one, otherwise at the end.
        if (all != data) all.addAll(all.get(all.size() - 1).isLoader() ? all.size() - 1 : all.size(), newData);
        notifyDataSetChanged();
    }

    /**
     * The same group may be added twice; removeSelected drops one occurrence.
     */
    public void addSelected(GroupInfoData item) {
        selectedGroups.add(item);
        notifyDataSetChanged();
    }

    public void removeSelected(GroupInfoData item) {
        selectedGroups.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Appends a loader even when one is already last, so callers pair it with hideLoader as
     * addNearest does.
     */
    public void showLoader(){
        GroupInfoData progress = new GroupInfoData();
        progress.setLoader(true);
        data.add(progress);
        notifyDataSetChanged();
    }

    /**
     * Removes the last row only if it is a loader, and does not notify. Callers must notify
     * themselves, as addNearest does through showLoader. A search with no match leaves no rows.
     */
    public void hideLoader(){
        if(!data.isEmpty() && data.get(data.size()-1).isLoader()){
            data.remove(data.size()-1);
        }
    }

    class ViewHolderHeader extends RecyclerView.ViewHolder {

        public TextView title;

        public ViewHolderHeader(View v) {
            super(v);
            this.title = (TextView) v.findViewById(R.id.search_groups_header_title);
        }
    }

    class ViewHolderGroup extends RecyclerView.ViewHolder {

        public TextView numberMembers;
        public TextView title;
        public TextView creator;
        public TextView description;
        public LinearLayout button;
        public TextView buttonText;

        private View view;

        public ViewHolderGroup(View v) {
            super(v);
            view = v;
            this.numberMembers = (TextView) v.findViewById(R.id.row_search_groups_number_members);
            this.title = (TextView) v.findViewById(R.id.row_search_groups_title);
            this.creator = (TextView) v.findViewById(R.id.row_search_groups_creator);
            this.description = (TextView) v.findViewById(R.id.row_search_groups_description);
            this.button = (LinearLayout) v.findViewById(R.id.row_search_groups_item_button);
            this.buttonText = (TextView) v.findViewById(R.id.row_search_groups_button_text);
        }

        /**
         * The item is captured at each bind, so a recycled holder reports the row it was last
         * bound to.
         */
        public void bind(final GroupInfoData item, final OnGroupClickListener listener) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }

        /**
         * Resets only the label and the button's selection; the enabled state and the row's
         * selection are left as they were.
         */
        public void unSelectButton(){
            buttonText.setText(context.getString(R.string.btn_apply));
            button.setSelected(false);
        }
    }

    /**
     * Searches the rows it was given, not the list currently shown, so every search starts again
     * from the full set.
     */
    class GroupFilterClass extends Filter {

        private List<GroupInfoData> filteredGroupList;
        private List<GroupInfoData> groupList;
        private SearchGroupsAdapter adapter;

        public GroupFilterClass(List<GroupInfoData> groupList, SearchGroupsAdapter adapter) {
            this.adapter = adapter;
            // Keeps the reference rather than a copy, so appends made while this list is shown are
            // seen by later searches.
            this.groupList = groupList;
            this.filteredGroupList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Each run fills a new list: the one the adapter holds after publishResults is read on
            // the main thread while this runs on the filter's thread.
            filteredGroupList = new ArrayList<>();
            final FilterResults results = new FilterResults();

            for (GroupInfoData item : groupList) {
                // A non-empty query keeps only named non-header rows whose lowercased, trimmed name
                // contains the lowercased query. An empty query keeps every row, headers and
                // placeholders included.
                if(!StringUtils.isEmptyOrNull(constraint.toString())){
                    // Only the name is trimmed: the query "run" matches " Running Club ", but "
                    // run" with a leading space does not match "Running".
                    if (!item.isHeader() && item.getName() != null && item.getName().toLowerCase().trim().contains(constraint.toString().toLowerCase())){

                        filteredGroupList.add(item);
                    }
                }else{
                    filteredGroupList.add(item);
                }
            }
            results.values = filteredGroupList;
            results.count = filteredGroupList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Passes this run's list, not the field a later run may already have replaced.
            adapter.setList((List<GroupInfoData>) results.values);
            adapter.notifyDataSetChanged();
        }
    }
}
