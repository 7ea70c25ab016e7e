/*
 * Downloads the document attached to an ActionItem through a single shared instance that is
 * created in a static initializer. The URL comes from the item's link, the file goes under
 * pmapp/actionitems, and the notification texts are filled with the item's title and description.
 * findDownload rebuilds the same URL to locate a download already queued for the item.
 */
package com.calrirel.android.ui.util;

import com.calrirel.android.R;
import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.actionitems.ActionItem;
import com.calrirel.android.datamodel.comments.DownloadRecord;

public class DownloadedDocumentHelper extends BaseDownloader<ActionItem>
{
    public static final DownloadedDocumentHelper instance;


    protected DownloadedDocumentHelper()
    {
        super(R.string.downloaded_document_title, R.string.downloaded_document_description);
    }

    static
    {
        instance = new DownloadedDocumentHelper();
    }


    @Override
    protected String getDescription(final ActionItem actionItem)
    {
        return String.format(descriptionFormat, actionItem.description);
    }


    @Override
    protected String getUrl(final ActionItem actionItem)
    {
        return identity(ApiUrls.buildUrl(actionItem.link));
    }


    @Override
    protected String getFolder()
    {
        // Matches the prefix of getPath, so the folder that BaseDownloader creates is the one that
        // holds the file.
        return "pmapp/actionitems";
    }


    @Override
    protected String getPath(final ActionItem actionItem)
    {
        // Example: selector id 42 and a link ending in "file.pdf" give
        // "pmapp/actionitems/42_.pdf", since the extension keeps its dot.
        return String.format("pmapp/actionitems/%s_%s", actionItem.getSelectorId(), extensionOf(actionItem.link));
    }


    @Override
    protected String getTitle(final ActionItem actionItem)
    {
        return String.format(titleFormat, actionItem.title);
    }

    public DownloadRecord findDownload(final ActionItem actionItem)
    {
        // Uses the same getUrl as download, so the lookup compares against the URI string the
        // download was queued with.
        return findDownloadByUri(getUrl(actionItem));
    }
}
