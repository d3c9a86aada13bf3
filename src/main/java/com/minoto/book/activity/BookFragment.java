/*
 * Fragment base for the book editor that turns visibility hints into onResume and onPause calls,
 * but only once readyForVisibility is set.
 */
package com.minoto.book.activity;

import android.os.Bundle;
import android.view.View;

import com.minoto.uilib.activity.BaseFragment;

public class BookFragment extends BaseFragment {
		/**
		 * Starts false, and while it is false visibility hints only reach the superclass.
		 */
		boolean readyForVisibility = false;


		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			BookEditActivity activity = (BookEditActivity)getActivity();



	}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			if(!readyForVisibility)
				return;
			if(isVisibleToUser)
				this.onResume();
			else
				this.onPause();
		}


}
