/*
 * Shows job applications as RecyclerView rows of a single type. createRow computes each row's
 * display values once (formatted name, comma-joined job titles, combined fit score and
 * submitted-date text), so binding only copies them into views. The constructor builds three
 * separately tinted copies of one flag mask drawable, one per attitude category, then builds and
 * publishes the rows. Binding sets the checked state, the click handling and both flags, and
 * recycling clears the fit-flag view's composite.
 */
package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.managerjobapplications.JobApplication;
import com.calrirel.android.datamodel2.managerjobapplications.ScoreCategory;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;
import com.calrirel.android.ui.widgets.JobFitFlagView;

import java.util.List;
import java.util.Locale;

public class JobApplicationAdapter extends SectionedListAdapter<JobApplication, JobApplicationAdapter.JobApplicationViewHolder> {

   ////////////////////////////////////////////////////////////////////////////
   // JobApplicationViewHolder

   public static class JobApplicationViewHolder extends RecyclerView.ViewHolder {

      public final TextView nameView;
      public final TextView jobsView;
      public final TextView submittedView;
      public final JobFitFlagView fitFlagView;
      public final ImageView attitudeFlagView;

      public JobApplicationViewHolder(View itemView) {
         super(itemView);
         itemView.setClickable(true);
         nameView = (TextView) itemView.findViewById(R.id.applicant_name);
         jobsView = (TextView) itemView.findViewById(R.id.jobs);
         submittedView = (TextView) itemView.findViewById(R.id.submitted_date);
         fitFlagView = (JobFitFlagView) itemView.findViewById(R.id.job_fit_flag_view);
         attitudeFlagView = (ImageView) itemView.findViewById(R.id.attitude_flag_view);
      }
   }

   ////////////////////////////////////////////////////////////////////////////
   // JobApplicationItem

   public static class JobApplicationItem extends OptionalText {
      public JobApplication application;
      public String name;
      /**
       * Starts empty because createRow appends titles to it.
       */
      public String jobsText = "";
      /**
       * A value of 0 leaves the fit flag view invisible when bound.
       */
      public int fitScore;
      public String submittedText;

      @Override
      public String getTitle() {
         // Also stored as the name view's tag during binding.
         return application != null ? application.getSelectorId() : null;
      }
   }

   ////////////////////////////////////////////////////////////////////////////
   // fields

   private final String submittedOnFormat;
   private final Drawable recommendFlag;
   private final Drawable cautionFlag;
   private final Drawable discontinueFlag;
   private final int layoutRes;

   ////////////////////////////////////////////////////////////////////////////
   // methods

   public JobApplicationAdapter(Context context,
                                List<JobApplication> jobApplications,
                                ListItemActionListener listener,
                                String defaultSearchHint,
                                Bundle savedInstanceState) {
      super(context, jobApplications, listener, defaultSearchHint, savedInstanceState);
      layoutRes = R.layout.manager_job_applications_list_item;

      submittedOnFormat = context.getString(R.string.submitted_on);

      // Each copy is mutated before tinting so it gets its own drawable state and the three tints
      // don't overwrite each other; DrawableCompat.wrap lets setTint work through the compat
      // layer.
      recommendFlag = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.icon_attitude_flag_mask).mutate());
      DrawableCompat.setTint(recommendFlag, ContextCompat.getColor(context, R.color.positive));
      cautionFlag = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.icon_attitude_flag_mask).mutate());
      DrawableCompat.setTint(cautionFlag, ContextCompat.getColor(context, R.color.warning));
      discontinueFlag = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.icon_attitude_flag_mask).mutate());
      DrawableCompat.setTint(discontinueFlag, ContextCompat.getColor(context, R.color.negative));

      publishDisplayItems(rebuildRows(true));
   }

   /**
    * Any other category, including null, yields no drawable.
    */
   private Drawable flagFor(ScoreCategory scoreCategory) {
      if (scoreCategory == ScoreCategory.RECOMMEND) {
         return recommendFlag;
      } else if (scoreCategory == ScoreCategory.CAUTION) {
         return cautionFlag;
      } else if (scoreCategory == ScoreCategory.DISCONTINUE) {
         return discontinueFlag;
      } else {
         return null;
      }
   }

   @Override
   protected void fillSearchFields(OptionalText item, String[] keys) {
      if (item instanceof JobApplicationItem) {
         JobApplicationItem jobItem = (JobApplicationItem)item;
         // Both names must be non-null, because they are lower-cased directly.
         keys[0] = jobItem.application.firstName.toLowerCase(Locale.getDefault());
         keys[1] = jobItem.application.lastName.toLowerCase(Locale.getDefault());
      }
   }

   @Override
   protected boolean hasItemWithId(String entityId) {
      // Matches against the unfiltered source list by selector id; each id must be non-null.
      List<JobApplication> items = getSourceItems();
      if (items != null) {
         for (JobApplication item : items) {
            String id = item.getSelectorId();
            if (id.equals(entityId))
               return true;
         }
      }
      return false;
   }

   @Override
   protected int searchFieldCount() {
      return 2;
   }

   @Override
   public void onBindViewHolder(final JobApplicationViewHolder holder, int position) {
      super.onBindViewHolder(holder, position);

      ((CheckableRelativeLayout)holder.itemView)
            .setChecked(position == getSelectedPosition());

      JobApplicationItem listItem = (JobApplicationItem) getDisplayItems().get(position);
      holder.itemView.setTag(listItem);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The adapter position is read at click time, so the selection stays correct after
            // rows shift.
            onItemSelected(holder.getAdapterPosition());
            if (listener != null) {
               listener.onListItemContentClicked(v);
            }
         }
      });

      ViewCompat.setTransitionName(holder.nameView, listItem.getDisplayText());
      holder.nameView.setTag(listItem.getTitle());
      holder.nameView.setText(listItem.name);
      holder.jobsView.setText(listItem.jobsText);
      holder.submittedView.setText(listItem.submittedText);

      holder.fitFlagView.showFlags(listItem.fitScore, false);
      // INVISIBLE keeps the flag's space in the layout, whereas the attitude flag below uses GONE
      // and collapses.
      holder.fitFlagView.setVisibility(listItem.fitScore != 0 ? View.VISIBLE : View.INVISIBLE);

      // The drawable is set even when the score has no value; the visibility line then hides it.
      holder.attitudeFlagView.setImageDrawable(flagFor(listItem.application.attitudeScore.getLevel()));
      holder.attitudeFlagView.setVisibility(listItem.application.attitudeScore.hasValue() ? View.VISIBLE : View.GONE);
   }

   @Override
   public JobApplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // viewType is ignored because every row uses the same layout.
      return new JobApplicationViewHolder(inflater.inflate(layoutRes, parent, false));
   }

   @Override
   public void onViewRecycled(JobApplicationViewHolder holder) {
      // The composite is cleared before the holder returns to the pool, so a reused row doesn't
      // show the previous applicant's flags.
      holder.fitFlagView.clearComposite();
      super.onViewRecycled(holder);
   }

   @Override
   protected OptionalText createRow(JobApplication source) {
      JobApplicationItem listItem = new JobApplicationItem();
      listItem.application = source;
      listItem.name = TextUtils2.formatPersonName(source.firstName, source.lastName);
      // Folds the fit data of all listed jobs into one value that showFlags later renders.
      listItem.fitScore = JobFitFlagView.combinedFlags(source.jobs);
      // Joins titles with ", ": titles A, B and C give "A, B, C"; an empty job list leaves "".
      for (int i = 0; i < source.jobs.size(); i++) {
         listItem.jobsText += source.jobs.get(i).title;
         if (i < source.jobs.size() - 1) {
            listItem.jobsText += ", ";
         }
      }
      // The date is formatted in the time zone of the manager's current job, taken from
      // UserContextManager.
      String submittedDate = DateTimeFormats.formatDateWithPattern(source.submittedDate,
            UserContextManager.getManagerContext().getJob().getTimeZone(),
            true, true, true, false);
      // The formatted date is inserted into the localized submitted-on template.
      listItem.submittedText = String.format(submittedOnFormat, submittedDate);
      return listItem;
   }
}
