/*
 * Shows a grid of document thumbnails, each loaded by Picasso from the file that
 * EmployeeDocumentStorage gives for a document id. The constructor resolves every id to a file
 * once and, when preload is set, evicts any cached image so that fresh content is read. The
 * thumbnail size and the transition-name prefix are read lazily from resources. All holders share
 * one click listener, which renames the tapped view and forwards it to the callback.
 */
package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.EmployeeDocumentStorage;
import com.calrirel.android.logging.Log2;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class DocumentGalleryAdapter extends RecyclerView.Adapter<DocumentGalleryAdapter.ThumbnailHolder>
{
	public interface ItemClickListener
	{
		void onItemClick(View v);
	}

	public static class ThumbnailHolder extends RecyclerView.ViewHolder
	{
		public final ImageView thumbnail;

		public ThumbnailHolder(View view, View.OnClickListener listener)
		{
			super(view);

			thumbnail = (ImageView)view.findViewById(R.id.thumbnail);

			view.setOnClickListener(listener);
		}

	}

	private final ItemClickListener callback;

	private final LayoutInflater inflater;
	private final ArrayList<File> files;
	/**
	 * Pixel size of the square thumbnails; 0 means not yet read, and onCreateViewHolder fills it
	 * before any holder is bound.
	 */
	private int thumbnailSize = 0;
	private String thumbnailTransitionName;

	private final View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The tapped view gets a fixed transition name for the details screen, replacing the
			// per-position name set in onBindViewHolder.
			ViewCompat.setTransitionName(view, "details_view");

			if (null != callback)
			{
				callback.onItemClick(view);
			}
		}
	};

	public DocumentGalleryAdapter(LayoutInflater inflater, ArrayList<String> documentIds, ItemClickListener callback, boolean preload)
	{
		this.inflater = inflater;
		this.files = new ArrayList<>();

		for (int i=0; i<documentIds.size(); i++)
		{
			File file = EmployeeDocumentStorage.documentFile(documentIds.get(i));
			if (preload)
			{
				//Dropping any cached image of the document.
				Picasso.with(PmApplication.getInstance().getApplicationContext()).invalidate(file);
			}
			files.add(file);
		}

		this.callback = callback;
	}

	@Override
	public int getItemCount()
	{
		return files.size();
	}

	/**
	 * Evicts Picasso's cached image for the file at position, so the next load of that file reads
	 * it again.
	 */
	public void loadThumbnail(int position)
	{
		Picasso.with(PmApplication.getInstance().getApplicationContext())
			.invalidate(files.get(position))
		;
	}

	@Override
	public void onBindViewHolder(final ThumbnailHolder holder, int position)
	{
		if (null == thumbnailTransitionName)
		{
			Context context = inflater.getContext();
			thumbnailTransitionName = context.getResources().getString(R.string.thumbnail_to_details_transition_name);
		}
		// Adding the position to the prefix gives each thumbnail its own transition name, for
		// example the prefix followed by 3 for the fourth item.
		ViewCompat.setTransitionName(holder.itemView, thumbnailTransitionName + position);

		holder.thumbnail.setTag(position);
		final File file = files.get(position);
		// The image is resized to the square thumbnailSize and centre-cropped; a failed load is
		// only logged.
		Picasso
			.with(PmApplication.getInstance().getApplicationContext())
			.load(file)
			.resize(thumbnailSize, thumbnailSize)
			.centerCrop()
			.into(holder.thumbnail, new Callback()
			{
				@Override
				public void onError()
				{
					if (Log2.isLevelEnabled(Log.ERROR))
					{
						Log2.logVerbose(DocumentGalleryAdapter.class.getSimpleName() + "::onBindViewHolder" + " - failed to load image" + file.getAbsolutePath());
					}
				}

				@Override
				public void onSuccess()
				{
					//the image was loaded successfully.
				}
			})
		;
	}

	@Override
	public ThumbnailHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		if (0 == thumbnailSize)
		{
			Context context = inflater.getContext();
			thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.gallery_item_size);
		}

		final View root = inflater.inflate(R.layout.document_review_gallery_item, viewGroup, false);

		return new ThumbnailHolder(root, clickListener);
	}
}
