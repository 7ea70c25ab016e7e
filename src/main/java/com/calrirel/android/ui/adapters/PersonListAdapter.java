/*
 * Turns a list of roster entries into job-title sections: adjacent entries whose titles match,
 * ignoring case, share a section, and each section starts with a null item that getView draws as a
 * header. Headers show the job title of the next person. Items are built once in the constructor,
 * so later changes to the people list do not appear. Subclasses reuse items, inflater and the two
 * layout ids.
 */
package com.calrirel.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.roster3.RosterEntry;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.widgets.PmAvatarView;

import java.util.ArrayList;
import java.util.List;

public class PersonListAdapter extends BaseAdapter {
    private final List<RosterEntry> people;
    /**
     * null entries are headers, and each one is followed by at least one person item.
     */
    protected final List<PersonListAdapter.Item> items;
    protected final LayoutInflater inflater;
    
    protected final int personLayoutId, headerLayoutId;
    
    public PersonListAdapter(List<RosterEntry> people) {
        this.people = people;
        items = buildItems();
        
        inflater = (LayoutInflater)PmApplication.getInstance().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        
        personLayoutId = R.layout.avatar_person_list_item;
        headerLayoutId = R.layout.list_header;
    }
    
    public static class HeaderHolder{
        public TextView titleView;
    }

    public static class PersonHolder{
        public TextView nameView;
        public PmAvatarView avatar;
    }
    
    public static class Item {
        public RosterEntry person;
    }
    
    /**
     * Two null titles count as the same; a null title and a non-null title do not.
     */
    private static boolean isSameJobTitle(RosterEntry n1, RosterEntry n2) {
        return ((n1.jobTitle == null && n2.jobTitle == null) ||
                (n1.jobTitle != null && n2.jobTitle != null &&
                    n1.jobTitle.compareToIgnoreCase(n2.jobTitle) == 0));
    }
    
    /**
     * Only adjacent entries are grouped, so the input should already be sorted by title. For
     * example, titles Cook, cook, Server give [null, Cook, cook, null, Server]; an empty list
     * gives no items and no header.
     */
    private List<Item> buildItems() {
        List<PersonListAdapter.Item> result = new ArrayList<>();

        if(!people.isEmpty()){
            result.add(null); // header
            Item i = new Item();
            i.person = people.get(0);
            result.add(i);

            for(int k = 1; k < people.size(); ++k){
                if (!isSameJobTitle(people.get(k), people.get(k-1))){
                    result.add(null); // reached to the next section
                }
                
                i = new Item();
                i.person = people.get(k);
                result.add(i);
            }
        }

        return result;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they change whenever the item list changes.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        PersonListAdapter.Item item = items.get(position);
        
        if (item == null) {
            HeaderHolder holder = 
                    (row != null && !(row.getTag() instanceof PersonHolder)) ?
                            (HeaderHolder)row.getTag() : new HeaderHolder();

            if (row == null || !(row.getTag() instanceof HeaderHolder)){
                row = inflater.inflate(headerLayoutId, null);
                holder.titleView = (TextView)row.findViewById(R.id.list_header_text);
                row.setTag(holder);
            }
            
            // The item after a header is always a person, so the label is that person's job title.
            holder.titleView.setText(items.get(position + 1).person.jobTitle);
        } else {
            PersonHolder holder = 
                    (row != null && !(row.getTag() instanceof HeaderHolder)) ?
                            (PersonHolder)row.getTag() : new PersonHolder();
                            
            // Rows whose tag is a HeaderHolder are inflated again instead of reused.
            if (row == null || !(row.getTag() instanceof PersonHolder)){
                row = inflater.inflate(personLayoutId, null);
                holder.nameView = (TextView)row.findViewById(R.id.avatar_person_name);
                holder.avatar = (PmAvatarView)row.findViewById(
                        R.id.shift_details_avatar);
                        
                row.setTag(holder);
            }
            
            holder.nameView.setText(TextUtils2.formatPersonName(
                    item.person.firstName, item.person.lastName));
            
            item.person.bindAvatar(holder.avatar, this, false);
        }
        
        return row;
    }

}
