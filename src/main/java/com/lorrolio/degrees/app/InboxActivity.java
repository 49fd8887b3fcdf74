/*
 * Shows the player's pending app requests in a list and lets them accept them all or toggle their
 * selection. The list comes from saved state when present and is parsed fresh otherwise. It is
 * shared by reference with the adapter, so each change to it is followed by notifyDataSetChanged
 * and showEmptyTv. After a sync finishes, the list is merged with the newly parsed requests, and
 * completion callbacks for accepted requests remove the matching entry by id.
 */
package com.lorrolio.degrees.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolio.degrees.app.adapter.FbRequestAdapter;
import com.lorrolio.degrees.app.model.AppRequestFb;
import com.lorrolio.degrees.app.model.PinsManager;
import com.lorrolio.degrees.app.model.PlayerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class InboxActivity extends ParentActivity implements FbRequestAdapter.CallBackFbAppRequest {
    protected static final String TAG = "InboxActivity";

    private FbRequestAdapter mFbRequestAdapter;
    /**
     * Wrapped with Collections.synchronizedList and handed to the adapter as is, so adding to or
     * removing from it changes what the list shows once the adapter is notified.
     */
    private List<AppRequestFb> mAppRequestFbs;

    private TextView mEmptyRequestTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_fb);

        mEmptyRequestTv = (TextView) findViewById(R.id.tv_empty);

        synchronizeAppRequests();

        // On recreation the saved copy is reused, so the list shown before is kept rather than
        // parsed again.
        if (savedInstanceState != null && savedInstanceState.containsKey("fbRequests")) {
            List<AppRequestFb> appRequestFbs = savedInstanceState.getParcelableArrayList("fbRequests");
            mAppRequestFbs = Collections.synchronizedList(appRequestFbs);
        } else {
            mAppRequestFbs = Collections.synchronizedList(parseAppRequests());
        }

        mFbRequestAdapter = new FbRequestAdapter(InboxActivity.this, R.layout.item_app_request_fb, mAppRequestFbs);

        ListView listView = (ListView)findViewById(R.id.lv_requests);

        View headerView = new View(InboxActivity.this);
        // Empty spacer rows of heights margin_7 and margin_4 pad the list's top and bottom. They
        // are added before setAdapter, which older platform versions require for header and footer
        // views.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, (int)getResources().getDimension(R.dimen.margin_7)));
        listView.addHeaderView(headerView);

        View footerView = new RelativeLayout(InboxActivity.this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, (int)getResources().getDimension(R.dimen.margin_4)));
        listView.addFooterView(footerView);

        listView.setAdapter(mFbRequestAdapter);

        showEmptyTv();
    }

    private void showEmptyTv() {
        if (mFbRequestAdapter == null || mFbRequestAdapter.getCount() == 0) {
            mEmptyRequestTv.setVisibility(View.VISIBLE);
        } else {
            mEmptyRequestTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putParcelableArrayList needs an ArrayList, so the synchronized wrapper is copied into
        // one.
        outState.putParcelableArrayList("fbRequests", new ArrayList<AppRequestFb>(mAppRequestFbs));
    }

    public void askforPinsOnClick(View v) {
        sendAskForRequestDialog();
    }

    public void acceptAllRequestsOnClick(View v) {
        ArrayList<String> askForRequestId = new ArrayList<String>();
        ArrayList<String> askForTo = new ArrayList<String>();

        ArrayList<String> sendRequestId = new ArrayList<String>();
        ArrayList<String> fromIds = new ArrayList<String>();

        int countPinSend = 0;
        for (AppRequestFb appRequestFb : mAppRequestFbs) {
            if (appRequestFb.getActionType().equalsIgnoreCase("askfor")) {
                askForRequestId.add(appRequestFb.getId());
                askForTo.add(appRequestFb.getFromId());
            }

            // A send request is taken only while current pins plus those already counted stay
            // below the default pin count, once per sender, and only if canReceivePins allows that
            // sender. Say the player has 3 pins, the default is 5 and each send adds 1: the first
            // two qualifying requests pass (3, then 4) and the third fails at 5. The check comes
            // before the add, so the total can pass the default when each send adds more than 1.
            if (appRequestFb.getActionType().equalsIgnoreCase("send")
                && PlayerManager.getPins() + countPinSend < PinsManager.getDefaultPins()
                && !fromIds.contains(appRequestFb.getFromId())
                && canReceivePins(appRequestFb.getFromId())) {
                sendRequestId.add(appRequestFb.getId());
                fromIds.add(appRequestFb.getFromId());
                countPinSend += PinsManager.DEFAULT_PINS_SEND_BY_FACEBOOK;
            }
        }

        acceptMultipleAskForRequest(askForRequestId, askForTo, this);
        acceptMultipleSendRequest(sendRequestId, fromIds, this);
    }

    public void selectAllRequestsOnClick(View v) {
        // Starts true, so an empty list counts as all selected and the unchecking loop has nothing
        // to do.
        boolean allIsSelected = true;

        for (AppRequestFb appRequestFb : mAppRequestFbs) {
            if (!appRequestFb.isChecked()) {
                allIsSelected = false;
                break;
            }
        }

        // Toggles as a group: if every request was checked, all are unchecked; if any was
        // unchecked, all become checked.
        if (allIsSelected) {
            for (AppRequestFb appRequestFb : mAppRequestFbs) {
                appRequestFb.setChecked(false);
            }
        } else {
            for (AppRequestFb appRequestFb : mAppRequestFbs) {
                appRequestFb.setChecked(true);
            }
        }

        mFbRequestAdapter.notifyDataSetChanged();
    }

    @Override
    public String getTagActivity() {
        return TAG;
    }

    @Override
    protected void onSynchronizeAppRequestFinished() {
        super.onSynchronizeAppRequestFinished();
        ArrayList<AppRequestFb> appRequestFbs = parseAppRequests();
        for (AppRequestFb appRequestFb : appRequestFbs) {
            // Adds newly parsed requests not yet shown; contains relies on AppRequestFb's equals.
            if (!mAppRequestFbs.contains(appRequestFb)) {
                mAppRequestFbs.add(appRequestFb);
            }
        }

        // Then drops shown requests that are absent from the fresh parse; removing through the
        // iterator avoids a ConcurrentModificationException inside the loop.
        Iterator<AppRequestFb> iterator = mAppRequestFbs.iterator();
        while (iterator.hasNext()) {
            AppRequestFb appRequestFb = iterator.next();
            if (!appRequestFbs.contains(appRequestFb)) {
                iterator.remove();
            }
        }

        // The adapter is null if this runs before onCreate has built it, and then only the list
        // data is updated.
        if (mFbRequestAdapter != null) {
            mFbRequestAdapter.notifyDataSetChanged();
            showEmptyTv();
        }
    }

    @Override
    public void onAskForRequestCompleted(String requestId) {
        AppRequestFb appRequestFbFind = null;
        // Ids are matched ignoring case and only the first match is removed; an unknown id leaves
        // the list and the view untouched.
        for (AppRequestFb appRequestFb : mAppRequestFbs) {
            if (appRequestFb.getId().equalsIgnoreCase(requestId)) {
                appRequestFbFind = appRequestFb;
                break;
            }
        }

        if (appRequestFbFind != null) {
            mAppRequestFbs.remove(appRequestFbFind);
            mFbRequestAdapter.notifyDataSetChanged();
            showEmptyTv();
        }
    }

    @Override
    public void onSendForRequestCompleted(String requestId) {
        AppRequestFb appRequestFbFind = null;
        // Same lookup and removal as onAskForRequestCompleted, for accepted send requests.
        for (AppRequestFb appRequestFb : mAppRequestFbs) {
            if (appRequestFb.getId().equalsIgnoreCase(requestId)) {
                appRequestFbFind = appRequestFb;
                break;
            }
        }

        if (appRequestFbFind != null) {
            mAppRequestFbs.remove(appRequestFbFind);
            mFbRequestAdapter.notifyDataSetChanged();
            showEmptyTv();
        }
    }

}
