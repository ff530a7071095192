package com.zalvovik.upperarlington311.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvovik.upperarlington311.R;
import com.zalvovik.upperarlington311.tasks.GetMemberData;
import com.zalvovik.upperarlington311.tasks.GetRequestTasks;
import com.zalvovik.upperarlington311.tasks.StartActivityForResultInterface;
import com.zalvovik.upperarlington311.util.CompletedAdapter;
import com.zalvovik.upperarlington311.util.CustomAdapter;
import com.zalvovik.upperarlington311.util.DirectoryAdapter;
import com.zalvovik.upperarlington311.util.DirectoryItemGeneral;
import com.zalvovik.upperarlington311.util.OnlineServicesAdapter;
import com.zalvovik.upperarlington311.util.RequestItemGeneral;
import com.zalvovik.upperarlington311.util.RowItemGeneral;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List screen of RequestActivity. It takes its list from the activity's extras, so a new instance
 * put in the same activity shows the same list: service_type_id gives the tasks of that service
 * type, dashboard_mode COMPLETED the service requests, ONLINE the online services and DIRECTORY
 * the phone directory. A failed or empty reply shows the adapter's placeholder row.
 */
public class hwListFragment extends ListFragment
        implements StartActivityForResultInterface, SwipeRefreshLayout.OnRefreshListener {
    ListView listView;
    SwipeRefreshLayout swipeLayout;
    private ProgressBar mProgress;

    @Override
    public void onRefresh() {
        loadList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_group_main, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        listView = (ListView) getView().findViewById(android.R.id.list);

        mProgress = (ProgressBar) getView().findViewById(R.id.progressBarUpload);
        mProgress.setVisibility(View.INVISIBLE);

        loadList();
    }

    @Override
    public void myStartActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void loadList() {
        Bundle extras = getActivity().getIntent().getExtras();
        String serviceTypeId = null;
        String dashboardMode = null;
        if (extras != null) {
            serviceTypeId = extras.getString("service_type_id");
            dashboardMode = extras.getString("dashboard_mode");
        }

        if (serviceTypeId != null) {
            getRequestTasks(serviceTypeId);
        } else if ("COMPLETED".equals(dashboardMode)) {
            getServiceRequests();
        } else if ("ONLINE".equals(dashboardMode)) {
            getDirectory("online_services", true);
        } else if ("DIRECTORY".equals(dashboardMode)) {
            getDirectory("directory", false);
        }
    }

    private void getRequestTasks(String serviceTypeId) {
        new GetRequestTasks(getActivity(), serviceTypeId, new GetRequestTasks.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
                if (!isAdded()) return;
                swipeLayout.setRefreshing(false);

                List<RequestItemGeneral> rowItems = new ArrayList<RequestItemGeneral>();
                try {
                    JSONArray jsonResults = new JSONObject("{'Tasks':" + results + "}").getJSONArray("Tasks");
                    for (int i = 0; i < jsonResults.length(); i++) {
                        JSONObject task = jsonResults.getJSONObject(i);
                        String taskId = task.getString("task_id");
                        if (!"".equals(taskId)) {
                            rowItems.add(new RequestItemGeneral(taskId, task.getString("task_code"),
                                    task.getString("task_desc"), task.getString("iusr_information_only"),
                                    task.getString("task_footer_text")));
                        }
                    }
                } catch (JSONException e) {
                    rowItems.clear();
                }
                if (rowItems.isEmpty()) {
                    rowItems.add(new RequestItemGeneral("", "", "", "", ""));
                }
                CustomAdapter adapter = new CustomAdapter(getActivity(), rowItems, null);
                adapter.setCallback(hwListFragment.this);
                listView.setAdapter(adapter);
            }
        }).execute();
    }

    private void getServiceRequests() {
        new GetMemberData(getActivity(), "service_requests", "", new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
                if (!isAdded()) return;
                swipeLayout.setRefreshing(false);

                List<RowItemGeneral> rowItems = new ArrayList<RowItemGeneral>();
                try {
                    JSONArray jsonResults = new JSONObject("{'MemberData':" + results + "}").getJSONArray("MemberData");
                    for (int i = 0; i < jsonResults.length(); i++) {
                        JSONObject request = jsonResults.getJSONObject(i);
                        String workOrderNumber = request.getString("work_order_number");
                        String priority = request.getString("priority");
                        if (!"".equals(workOrderNumber)) {
                            rowItems.add(new RowItemGeneral(workOrderNumber, request.getString("task_code"),
                                    priority, priority,
                                    request.getString("category"), request.getString("due_date"),
                                    request.getString("status"),
                                    request.getString("latitude") + "," + request.getString("longitude"),
                                    request.getString("city"), request.getString("address"),
                                    request.getString("status_code"), request.getString("comments"),
                                    request.getString("ticket_number")));
                        }
                    }
                } catch (JSONException e) {
                    rowItems.clear();
                }
                if (rowItems.isEmpty()) {
                    rowItems.add(new RowItemGeneral("", "", "", "", "", "", "", "", "", "", "", "", ""));
                }
                CompletedAdapter adapter = new CompletedAdapter(getActivity(), rowItems, null);
                adapter.setCallback(hwListFragment.this);
                listView.setAdapter(adapter);
            }
        }).execute();
    }

    /**
     * Lists the directory (name and phone number) or, with online true, the online services (name
     * and page URL).
     */
    private void getDirectory(String memberRequest, final boolean online) {
        new GetMemberData(getActivity(), memberRequest, "", new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
                if (!isAdded()) return;
                swipeLayout.setRefreshing(false);

                List<DirectoryItemGeneral> rowItems = new ArrayList<DirectoryItemGeneral>();
                try {
                    JSONArray jsonResults = new JSONObject("{'MemberData':" + results + "}").getJSONArray("MemberData");
                    for (int i = 0; i < jsonResults.length(); i++) {
                        JSONObject entry = jsonResults.getJSONObject(i);
                        String name = entry.getString("name");
                        if (!"".equals(name)) {
                            if (online) {
                                rowItems.add(new DirectoryItemGeneral(name, name, entry.getString("url"), ""));
                            } else {
                                rowItems.add(new DirectoryItemGeneral(name, name, "", entry.getString("phone_number")));
                            }
                        }
                    }
                } catch (JSONException e) {
                    rowItems.clear();
                }
                if (rowItems.isEmpty()) {
                    rowItems.add(new DirectoryItemGeneral("", "", "", ""));
                }
                if (online) {
                    OnlineServicesAdapter adapter = new OnlineServicesAdapter(getActivity(), rowItems, null);
                    adapter.setCallback(hwListFragment.this);
                    listView.setAdapter(adapter);
                } else {
                    DirectoryAdapter adapter = new DirectoryAdapter(getActivity(), rowItems, null);
                    adapter.setCallback(hwListFragment.this);
                    listView.setAdapter(adapter);
                }
            }
        }).execute();
    }
}
