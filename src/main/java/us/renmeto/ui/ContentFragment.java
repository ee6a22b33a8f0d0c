/*
 * Base fragment that splits the view lifecycle into hooks for subclasses: createContentView builds
 * the view, initViews binds it, onActivityAttached runs once a hosting activity is found, and
 * releaseViews runs on teardown. onViewCreated calls initViews before attachActivity, and
 * onActivityCreated calls attachActivity again in case no activity was available earlier.
 */
package us.renmeto.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ContentFragment extends Fragment
{
	public AppCompatActivity activity;
	protected View rootView;

	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
											 final Bundle savedInstanceState)
	{
		return createContentView(inflater, container);
	}

	@Override public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		this.rootView = view;
		initViews(view, savedInstanceState);

		attachActivity();

	}

	@Override public void onAttach(final Context context)
	{
		super.onAttach(context);
	}

	private void attachActivity()
	{
		// The activity == null check makes onActivityAttached fire only once per instance, and
		// because activity is never cleared, a fragment whose view is rebuilt keeps its first
		// activity and does not get the hook again.
		if (getActivity() != null && activity == null)
		{
			activity = (AppCompatActivity)getActivity();
			onActivityAttached(activity);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		releaseViews();
		// Cleared only after releaseViews, so subclasses can still reach rootView inside that
		// hook.
		rootView = null;
	}

	protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

	protected abstract void onActivityAttached(AppCompatActivity activity);

	protected abstract void initViews(final View rootView, Bundle savedInstanceState);

	protected abstract void releaseViews();

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		attachActivity();
	}
}
