/*
 * Fragment subclass that passes every overridden lifecycle callback straight to the superclass.
 * Before doing so, it logs "SimpleName(identityHash)::callbackName" through Log2 when the verbose
 * level is enabled. getClass() gives the runtime subclass, so log lines show the concrete
 * fragment. System.identityHashCode tells apart two live instances of the same class. The string
 * is built only when the level check passes, so with verbose logging off each override costs one
 * level check.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import com.calrirel.android.logging.Log2;

/** Logging version of fragment. */
public class LoggingFragment extends Fragment
{

	/**
	 * Logs before the superclass runs, so the entry marks entry into this callback, not its
	 * completion.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onActivityCreated");
			Log2.logLong(sb.toString());
		}
		super.onActivityCreated(savedInstanceState);
	}


	/**
	 * A subclass that does its own work before calling super, such as reading a resource, has
	 * already done that work when this line is logged.
	 */
	@Override
	public void onAttach(Context context)
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onAttach");
			Log2.logLong(sb.toString());
		}
		super.onAttach(context);
	}


	/**
	 * Logs the event only. The new Configuration is not inspected.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onConfigurationChanged");
			Log2.logLong(sb.toString());
		}
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * With savedInstanceState non-null this is a re-creation, but the log line does not record
	 * which case occurred.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onCreate");
			Log2.logLong(sb.toString());
		}
		super.onCreate(savedInstanceState);
	}


	/**
	 * Returns the superclass result unchanged, so logging never alters which animation is used or
	 * whether one is used.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onCreateAnimation");
			Log2.logLong(sb.toString());
		}
		return super.onCreateAnimation(transit, enter, nextAnim);
	}


	/**
	 * Pairs with the onCreate entry. Matching identity hashes in the log show one instance's whole
	 * lifetime.
	 */
	@Override
	public void onDestroy()
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onDestroy");
			Log2.logLong(sb.toString());
		}
		super.onDestroy();
	}


	/**
	 * Logged before the superclass tears down the view. Subclasses that clear view-bound state
	 * before calling super log after that work.
	 */
	@Override
	public void onDestroyView()
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onDestroyView");
			Log2.logLong(sb.toString());
		}
		super.onDestroyView();
	}


	/**
	 * Last callback in the sequence logged here.
	 */
	@Override
	public void onDetach()
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onDetach");
			Log2.logLong(sb.toString());
		}
		super.onDetach();
	}


	/**
	 * Runs only for fragments created from a layout tag, so it is absent from the log for
	 * fragments added in code.
	 */
	@Override
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState)
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onInflate");
			Log2.logLong(sb.toString());
		}
		super.onInflate(context, attrs, savedInstanceState);
	}


	/**
	 * Logging happens on the main thread inside each callback, so verbose mode adds string
	 * building to every pause and resume.
	 */
	@Override
	public void onPause()
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onPause");
			Log2.logLong(sb.toString());
		}
		super.onPause();
	}


	@Override
	public void onResume()
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onResume");
			Log2.logLong(sb.toString());
		}
		super.onResume();
	}


	/**
	 * Logged before the superclass writes its state. Subclasses that put values first, as the
	 * loader base does, log after storing them.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onSaveInstanceState");
			Log2.logLong(sb.toString());
		}
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onStart()
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onStart");
			Log2.logLong(sb.toString());
		}
		super.onStart();
	}


	@Override
	public void onStop()
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onStop");
			Log2.logLong(sb.toString());
		}
		super.onStop();
	}


	/**
	 * The view is not examined. Only the callback name is logged.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onViewCreated");
			Log2.logLong(sb.toString());
		}
		super.onViewCreated(view, savedInstanceState);
	}


	/**
	 * Last per-view callback covered. Nothing is logged for onCreateView.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		if (Log2.isLevelEnabled(Log.VERBOSE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append('(')
				.append(System.identityHashCode(this)).append(')').append("::onViewStateRestored");
			Log2.logLong(sb.toString());
		}
		super.onViewStateRestored(savedInstanceState);
	}

}
