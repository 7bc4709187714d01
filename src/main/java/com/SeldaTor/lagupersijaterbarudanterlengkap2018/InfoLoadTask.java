package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.os.AsyncTask;

/**
 * A track-info lookup the screens keep while the "getting track info" dialog shows, so that they
 * can cancel it. StreamInfoTask, FileMetadataTask and AssetMetadataTask are such lookups.
 */
public abstract class InfoLoadTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
