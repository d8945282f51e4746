/*
 * Lists the locally stored public accounts whose subscription is not "-1" and lets the user open
 * them or change their subscription. getItemPublic builds the displayed order, with subscribed
 * accounts first, and the parallel state2 array that the adapter receives. refreshFrament reruns
 * it on resume, on EventBus event type 24 and after pull-to-refresh. Row taps go through check(),
 * which either opens the message list itself or returns true so the caller opens a screen chosen
 * by the subscription value. Subscription changes go to the server first; only on code 0 does
 * upSubscription2 write the local row, after which the list is rebuilt with a new adapter.
 */
package com.valvivo.loveread.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.R;
import com.valvivo.loveread.activity.ContactsPuacDatacardActivity;
import com.valvivo.loveread.activity.PublicAccountMessageList;
import com.valvivo.loveread.activity.WizardActivity;
import com.valvivo.loveread.adapter.ContactPuacAdapter;
import com.valvivo.loveread.bean.AccountInfo;
import com.valvivo.loveread.bean.Contacts;
import com.valvivo.loveread.bean.PublicAccount;
import com.valvivo.loveread.db.DbHelper;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;
import com.valvivo.loveread.receive.AppEvent;
import com.valvivo.loveread.util.AppConstants;
import com.valvivo.loveread.util.Session;
import com.valvivo.loveread.util.SharedPreferencesHelper;
import com.valvivo.loveread.widget.MyListViewWithScrollView;
import com.valvivo.loveread.widget.PullToRefreshHeaderView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PuacFragment extends BaseFragment implements
		View.OnClickListener, ContactPuacAdapter.PuacOnclickback,PullToRefreshHeaderView.OnHeaderRefreshListener {

	/**
	 * Raw result of the last database query in getItemPublic. It is replaced on each successful
	 * query, and set to a new empty list when the query yields null.
	 */
	List<PublicAccount> publicAccounts = new ArrayList<PublicAccount>();

	MyListViewWithScrollView listview2;
	AccountInfo accountInfo;
	ContactPuacAdapter contactPuacAdapetr2;
	/**
	 * The list currently shown. List-view positions and adapter callbacks index into it, so it has
	 * to be swapped together with state2 and the adapter's data.
	 */
	List<PublicAccount> datalist2 = new ArrayList<PublicAccount>();
	/**
	 * Parallel to datalist2: 1 for a subscribed account, 0 otherwise. It is rebuilt by
	 * getItemPublic and passed to the adapter with the list.
	 */
	int[] state2;
	@ViewInject(R.id.pull_torefresh_contact)
	PullToRefreshHeaderView mPullToRefreshView;

	@ViewInject(R.id.header_title)
	TextView tv_title;
	@ViewInject(R.id.left_btn)
	ImageView left_btn;
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.pub_account_fragment,
				container, false);
		// Must run before tv_title, left_btn or mPullToRefreshView are touched, because those
		// fields are only filled in by the @ViewInject annotations.
		ViewUtils.inject(this, rootView);
		tv_title.setText("订阅");
		// The button is hidden, so the finish-activity listener set below has no effect unless the
		// view is made visible again.
		left_btn.setVisibility(View.GONE);
		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		listview2 = (MyListViewWithScrollView) rootView.findViewById(R.id.publicaccount_listview2);

		// 下拉刷新
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// onCreateView can run again for the same fragment instance when its view is recreated,
		// and EventBus throws if a subscriber registers twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		accountInfo= AppServer.getInstance().getAccountInfo();
		datalist2 = getItemPublic(2);
		// With an empty list no adapter is created here; the refreshFrament call in onResume then
		// creates one.
		if (datalist2 != null && datalist2.size() > 0) {
			contactPuacAdapetr2 = new ContactPuacAdapter(
					getActivity(), datalist2,"puacmain2",state2);
			listview2.setAdapter(contactPuacAdapetr2);
			contactPuacAdapetr2.setPuacOnclickback(this);
		}

		return rootView;

	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PublicAccount publicAccount = datalist2.get(position);
				Session session = Session.getSession();
				// Subscription 1 and -1 open the message list with different "state" values, and
				// only the 1 branch sets typeid. Any other value opens the account's data card
				// with role 2. Each branch first calls check(), which may already have opened the
				// message list and returned false, so nothing is opened twice.
				if(publicAccount.getSubscription() == 1){
					boolean	is_first_login = check(publicAccount, session,position);
					if(is_first_login){
						session.put("fromId", publicAccount.getPublicid() + "");
						session.put("state","puacfragment_lookpuac");
						session.put("typeid", -1);
						Intent intent = new Intent(getActivity(),
								PublicAccountMessageList.class);
						startActivity(intent);
					}
				}else if(publicAccount.getSubscription() == -1){
					boolean	is_first_login = check(publicAccount, session,position);
					if(is_first_login){
						session.put("fromId", publicAccount.getPublicid() + "");
						session.put("state",
								"puacfragment_specialpuac");
						Intent intent = new Intent(getActivity(),
								PublicAccountMessageList.class);
						startActivity(intent);
					}
				}else {
					boolean	is_first_login = check(publicAccount, session,position);
					if(is_first_login){

						//显示公共号资料页
						Intent intent = new Intent(getActivity(), ContactsPuacDatacardActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("state", "puacfragment_bookpuac");
						bundle.putInt("role", 2);

						bundle.putInt("typeid", -1);
						bundle.putInt("publicid", publicAccount.getPublicid()); // 公共号
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}

			}
		});
	}

	/**
	 * If findAll throws, the exception is only printed and publicAccounts keeps its previous
	 * contents. A null result returns a new empty list and leaves state2 untouched.
	 */
	private List<PublicAccount> getItemPublic(int item) {
		try {
			publicAccounts = DbHelper.getDB(AppContext.getInstance())
							.findAll(PublicAccount.class, WhereBuilder.b("subscription","!=","-1"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (publicAccounts == null) {
			publicAccounts = new ArrayList<PublicAccount>();
			return publicAccounts;
		}
		List<PublicAccount> newPublicAccounts = new ArrayList<PublicAccount>();
		// An empty query result also returns before state2 is rebuilt, so state2 keeps the array
		// from the previous call.
		if (publicAccounts == null || publicAccounts.size() == 0) { // 如果没有公共号，直接返回为空
			return newPublicAccounts;
		}
		// The copy lets the reorder below clear and refill a list without altering publicAccounts.
		for (int i = 0; i < publicAccounts.size(); i++) {
			newPublicAccounts.add(publicAccounts.get(i));
		}

		List<PublicAccount> havebook = new ArrayList<PublicAccount>();
		List<PublicAccount> nowhavebook = new ArrayList<PublicAccount>();

		for (int i = 0; i < newPublicAccounts.size(); i++) {
			PublicAccount puac = newPublicAccounts.get(i);
			if (puac.getSubscription() == 1) {
				havebook.add(puac);
			} else {
				nowhavebook.add(puac);
			}
		}

		// This is a stable partition that keeps database order within each group. Example: rows
		// A(0), B(1), C(2), D(1) become B, D, A, C, and state2 becomes [1, 1, 0, 0].
		newPublicAccounts.clear();
		newPublicAccounts.addAll(havebook);
		newPublicAccounts.addAll(nowhavebook);
		state2 = null;
		// The array is sized after the reorder, so state2[i] describes newPublicAccounts.get(i).
		state2 = new int[newPublicAccounts.size()];
		for (int i = 0; i < newPublicAccounts.size(); i++) {
			PublicAccount puac = newPublicAccounts.get(i);
			if (puac.getSubscription() == 1) {
				state2[i] = 1;
			} else {
				state2[i] = 0;
			}
		}

		return newPublicAccounts;

	}

	/**
	 * 判断是否第一次查看公共号
	 * @param publicAccount　公共号
	 * @param session
	 * @param position
	 * @return true: 由调用方打开对应界面，false：不需要再打开
	 */
	public boolean check(PublicAccount publicAccount, Session session, int position){
		PublicAccount puac = null;
		boolean is_first_login = false;
		// The stored string is tested with contains() against the user's uid. The default is "0"
		// when nothing has been saved.
		String isFirstLook = SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("first_login","0");
		try {
			puac = DbHelper.getDB(AppContext.getInstance()).findFirst(PublicAccount.class,
                    WhereBuilder.b("publicid","=", publicAccount.getPublicid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// An account with no local row returns true, leaving the caller to open its screen.
		if(puac != null ){
			// For ids in TIMEREE_GUIDE_IDS, both this branch and the next open the message list
			// and return false, so the first_login preference does not change the outcome for
			// them.
			if(Arrays.asList(AppConstants.TIMEREE_GUIDE_IDS).contains(publicAccount.getPublicid()) && !isFirstLook.contains(accountInfo.getUid() + "")){
				// The item is read from datalist2 at position rather than from the argument. Every
				// shown caller passes datalist2.get(position), so both refer to the same account.
				PublicAccount puac1 = datalist2.get(position);
				session.put("fromId", puac1.getPublicid() + "");
				session.put("state",
						"puacfragment_lookpuac");
				session.put("typeid", -1);
				Intent intent = new Intent(
						getActivity(),
						PublicAccountMessageList.class);
				startActivity(intent);
				is_first_login = false;
			}else if(Arrays.asList(AppConstants.TIMEREE_GUIDE_IDS).contains(publicAccount.getPublicid()) && isFirstLook.contains(accountInfo.getUid() + "")){
				PublicAccount puac1 = datalist2.get(position);
				session.put("fromId", puac1.getPublicid() + "");
				session.put("state",
						"puacfragment_lookpuac");
				session.put("typeid", -1);
				Intent intent = new Intent(
						getActivity(),
						PublicAccountMessageList.class);
				startActivity(intent);
				is_first_login = false;
			}else if(puac.getIsfirstlook() == 0){		// 不是第一次查看
				PublicAccount puac1 = datalist2.get(position);
				session.put("fromId", puac1.getPublicid() + "");
				session.put("state",
						"puacfragment_lookpuac");
				session.put("typeid", -1);
				Intent intent = new Intent(
						getActivity(),
						PublicAccountMessageList.class);
				startActivity(intent);
			}else{
				// Any isfirstlook value other than 0 hands the decision back to the caller.
				is_first_login = true;
			}
		}else{
			is_first_login = true;
		}

		return is_first_login;
	}

	/**
	 * The six ids in the switch are copied into the "fromdId" extra; any other id sends no such
	 * extra. The account travels serialized under "puac".
	 */
	public void showWhatPage(int fromId,PublicAccount puac){
		Intent intent = new Intent(getActivity(),WizardActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("puac",puac);
		intent.putExtra("type", "fromPuaFragment");
		switch (fromId) {
			case 18:
				intent.putExtra("fromdId",18);
				break;
			case 16:
				intent.putExtra("fromdId",16);
				break;
			case 17:
				intent.putExtra("fromdId",17);
				break;
			case 11:
				intent.putExtra("fromdId",11);
				break;
			case 12:
				intent.putExtra("fromdId",12);
				break;
			case 13:
				intent.putExtra("fromdId",13);
				break;

			default:
				break;
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		// The reload runs before super.onResume, so every resume re-reads the database and shows
		// changes made in screens opened from this list.
		refreshFrament();
		super.onResume();
	}

	/**
	 * An existing adapter is refilled through setList; otherwise a new one is built with the
	 * application context. The listview2 check skips the view work when the view has not been
	 * created yet.
	 */
	public void refreshFrament() {
		datalist2 = getItemPublic(2);
		if (listview2 != null) {
			if (contactPuacAdapetr2 != null) {
				contactPuacAdapetr2.setList(datalist2,state2);
			} else {
				contactPuacAdapetr2 = new ContactPuacAdapter(
						AppContext.getInstance(), datalist2,"puacmain2",state2);
				listview2.setAdapter(contactPuacAdapetr2);
			}
		}
		contactPuacAdapetr2.setPuacOnclickback(PuacFragment.this);
	}

	// 接收EventBus事件
	@Override
	public void onEventMainThread(AppEvent appEvent) {
		// Only event type 24 reloads the list; all other events are ignored.
		switch (appEvent.getType()) {
			case 24:
				refreshFrament();
				break;
			default:
				break;
		}
	}

	@Override
	public void puacClick(int id, final int position, int type) {
		// Type 1 leads to an unsubscribe request (0) behind a confirmation dialog, and it is
		// skipped entirely when the item's unchanged flag is 1. Any other type sends a subscribe
		// request (1) straight away.
		if (type == 1) {
			if(datalist2.get(position).getUnchanged() !=1) {
				new AlertDialog.Builder(getActivity()).setTitle("是否取消订阅")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// position was captured when the row was tapped, and datalist2 is
								// read again only when "yes" is pressed.
								AppServer.getInstance().bookPublicAccount(accountInfo.getUid(), datalist2.get(position).getPublicid(), 0,
										new OnAppRequestListener() {
											@Override
											public void onAppRequest(int code, String message, Object obj) {
												try {
													if (code == 0) {
														ShowToast("已经成功取消订阅");
														// upSubscription2 must run before getItemPublic: it
														// updates the row at position in the current order,
														// and the reload then moves that account into its
														// new group. A fresh adapter is set rather than
														// calling setList.
														upSubscription2(position, 0);
														datalist2 = getItemPublic(2);
														contactPuacAdapetr2 = new ContactPuacAdapter(
																getActivity(), datalist2, "puacmain2", state2);
														listview2.setAdapter(contactPuacAdapetr2);
														contactPuacAdapetr2
																.setPuacOnclickback(PuacFragment.this);
													} else {
														ShowToast("操作失败");
													}
												} catch (DbException e) {
													e.printStackTrace();
												}
											}
										});
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			}
		} else {
			// Subscribing asks for no confirmation, and the server result decides whether the
			// local data changes.
			AppServer.getInstance().bookPublicAccount(
					accountInfo.getUid(),
					datalist2.get(position).getPublicid(), 1,
					new OnAppRequestListener() {
						@Override
						public void onAppRequest(int code, String message,
                                                 Object obj) {
							if (code == 0) {
								try {
									ShowToast("订阅成功");
									upSubscription2(position, 1);
									datalist2 = getItemPublic(2);
									contactPuacAdapetr2 = new ContactPuacAdapter(
											getActivity(), datalist2,"puacmain2",state2);
									listview2.setAdapter(contactPuacAdapetr2);
									contactPuacAdapetr2
											.setPuacOnclickback(PuacFragment.this);
								} catch (DbException e) {
									e.printStackTrace();
								}
							} else {
								ShowToast("操作失败");
							}
						}
					});
		}
	}

	/**
	 * 修改本地公共号item
	 *
	 * @param i
	 * @param subscription
	 * @throws DbException
	 **/
	private void upSubscription2(int i, int subscription) throws DbException {
		// Sets the flag on the in-memory item and updates only the "subscription" column of the
		// row with the same publicid. It then hands a copy of datalist2 to the app-wide Contacts.
		// An empty datalist2 does nothing, and a DbException propagates to the caller.
		Contacts contacts = AppContext.getInstance().getContacts();
		if(datalist2 == null || datalist2.size() == 0){

		}else{
			PublicAccount puac = datalist2.get(i);
			puac.setSubscription(subscription);
			DbHelper.getDB(getActivity()).update(puac, WhereBuilder.b("publicid","=",datalist2.get(i).getPublicid()),"subscription"); // 更新数据库
			datalist2.set(i, puac);
			// A new ArrayList means that later swaps or reorders of datalist2 do not change the
			// list given to Contacts.
			List<PublicAccount> publicAccountLista = new ArrayList<PublicAccount>();
			publicAccountLista.addAll(datalist2);
			contacts.setPublics(publicAccountLista);
			AppContext.getInstance().setContacts(contacts);
		}
	}
	@Override
	public void onHeaderRefresh(final PullToRefreshHeaderView view) {

		// The result code is not checked. The header is stopped and the list is reloaded from the
		// local database for every reply.
		AppServer.getInstance().getPublics(accountInfo.getUid(),new OnAppRequestListener() {
			@Override
			public void onAppRequest(int code, String message, Object data) {

				view.onHeaderRefreshComplete();
				refreshFrament();
			}
		});
	}
}
