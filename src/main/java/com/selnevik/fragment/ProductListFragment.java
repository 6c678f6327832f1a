/*
 * Shows a two-column grid of product cards filled with placeholder strings. onCreateView inflates
 * the page, styles the activity's shared title bar and then builds the grid. The inner adapter
 * reads the fragment's list field directly, so the list is filled before the RecyclerView gets the
 * adapter. The back button pops the activity's support back stack and then returns the base class
 * onBack result.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.w120plus.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 功能描述 产品列表
 */
public class ProductListFragment extends SelnevikBaseFragment {
    private View view;
    private RecyclerView RecyclerviewProductList;
	/**
	 * Backing data for the adapter; getItemCount and onBindViewHolder read it directly, so a later
	 * change only shows after the adapter is notified.
	 */
	private List<String> list = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout params are not applied; initRes
		// casts this root to ViewGroup, so the layout's root must be a ViewGroup.
		view = inflater.inflate(R.layout.product_list_fragment, null);

		// The title bar views are found on the activity, not in this layout, so the hosting
		// activity must contain those ids when the view is created.
		initActionTitle();
		initRes();

		return view;
	}


	/**
	 * Fills the grid with ten placeholder items, "0" to "9". Each call refills the list, so a
	 * second onCreateView on the same instance still shows ten items.
	 */
	private void initRes() {
		//假数据
		list.clear();
		for (int i = 0; i < 10; i++) {
			list.add(i+"");
		}
		// With span count 2 and one span per item, items fill rows left to right: even positions
		// land in the left column and odd positions in the right, which the margins in
		// onBindViewHolder rely on.
		GridLayoutManager manager = new GridLayoutManager(getActivity(),2);
		// The grid is built in code rather than from XML and appended as the last child of the
		// inflated root.
		RecyclerviewProductList = new RecyclerView(getActivity());
		((ViewGroup) view).addView(RecyclerviewProductList);
		RecyclerviewProductList.setLayoutManager(manager);
		RecyclerviewProductList.setAdapter(new ProductListAdapter());
	}

	private void initActionTitle() {
		RelativeLayout titleLayout = (RelativeLayout) getActivity().findViewById(R.id.w120_titlebar);
		titleLayout.setBackgroundColor(getResources().getColor(R.color.w120_title));
		ImageButton back = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
		back.setImageResource(R.drawable.w020_h_back);
		TextView actionbar_title = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
		actionbar_title.setText(R.string.product_list);
		actionbar_title.setTextColor(getResources().getColor(com.module.base.R.color.white));
		actionbar_title.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBack();
				}
		});
	}

	@Override
	public boolean onBack() {
		getActivity().getSupportFragmentManager().popBackStack();
		return super.onBack();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public class ProductListAdapter extends RecyclerView.Adapter {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Null parent here too; onBindViewHolder then gives the inner RelativeLayout its own
			// params.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item,null);
			return new ViewHolder(view);
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ViewHolder vHolder = (ViewHolder) holder;
			vHolder.tvProductName.setText(list.get(position));
			// New params are set on every bind because holders are recycled between positions.
			// Margins are in pixels: position 4 (left column) gets left 50 and right 25, while
			// position 5 gets left 25 and right 50, so the outer edges have wider gutters than the
			// centre.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if(position%2==0){
				params.setMargins(50,25,25,25);
				vHolder.rlProductListItem.setLayoutParams(params);
			}else{
				params.setMargins(25,25,50,25);
				vHolder.rlProductListItem.setLayoutParams(params);
			}



		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {

			ImageView ivProductImg;
			TextView tvProductName;
			TextView tvProductPrice;
			RelativeLayout rlProductListItem;
			ViewHolder(View itemView) {
				super(itemView);
				// These ids come from com.module.cloud.R, not the app's R; findViewById returns
				// null for any id missing from the item layout.
				ivProductImg = (ImageView)itemView.findViewById(com.module.cloud.R.id.ivProductImg);
				tvProductName = (TextView)itemView.findViewById(com.module.cloud.R.id.tvProductName);
				tvProductPrice = (TextView)itemView.findViewById(com.module.cloud.R.id.tvProductPrice);
				rlProductListItem = (RelativeLayout)itemView.findViewById(com.module.cloud.R.id.rlProductListItem);
			}
		}
	}
}
