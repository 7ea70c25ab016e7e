/*
 * Shows the same job-title sections as its parent adapter and adds one behaviour: the first person
 * row gets an avatar overlay when that person's formatted name equals the name given at
 * construction. Header rows are the null items in the parent's list, and each one is labelled with
 * the job title of the person right after it. A row view is reused only when its tag holder
 * matches the kind of row being drawn; otherwise a new row is inflated.
 */
package com.calrirel.android.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.roster3.RosterEntry;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.widgets.PmAvatarView;

import java.util.List;

public class AvatarListAdapter extends PersonListAdapter {
    /**
     * Compared with the output of TextUtils2.formatPersonName, so it must be in that same
     * formatted form to match.
     */
    private final String highlightName;
    
    public AvatarListAdapter(List<RosterEntry> people, String name) {
        super(people);
        this.highlightName = name;
    }
    
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        Item item = items.get(position);
        
        if (item == null) {
            HeaderHolder holder = 
                    (row != null && !(row.getTag() instanceof PersonHolder)) ?
                            (HeaderHolder)row.getTag() : new HeaderHolder();

            if (row == null || !(row.getTag() instanceof HeaderHolder)){
                row = inflater.inflate(headerLayoutId, null);
                holder.titleView = (TextView)row.findViewById(R.id.list_header_text);
                row.setTag(holder);
            }
            
            // A null item is always followed by a person item, so position + 1 is always a valid
            // index.
            holder.titleView.setText(items.get(position + 1).person.jobTitle);
        } else {
            PersonHolder holder = 
                    (row != null && !(row.getTag() instanceof HeaderHolder)) ?
                            (PersonHolder)row.getTag() : new PersonHolder();
                            
            if (row == null || !(row.getTag() instanceof PersonHolder)){
                row = inflater.inflate(personLayoutId, null);
                holder.nameView = (TextView)row.findViewById(R.id.avatar_person_name);
                holder.avatar = (PmAvatarView)row.findViewById(
                        R.id.shift_details_avatar);
                
                row.setTag(holder);
            }
            
            String personName = TextUtils2.formatPersonName(
                    item.person.firstName, item.person.lastName);
            holder.nameView.setText(personName);
            
            // Position 0 is always a header, so position 1 is the first person in the first
            // section; no other row can get the overlay. A null highlightName never matches.
            if (position == 1 && personName.equals(highlightName)) {
                holder.avatar.setOverlay(R.drawable.avatar_overlay);
            } else {
                // A reused avatar view may still show an overlay from an earlier row, so the
                // overlay is cleared explicitly.
                holder.avatar.clearOverlay();
            }
            
            item.person.bindAvatar(holder.avatar, this, false);
        }
        
        return row;
    }

}
