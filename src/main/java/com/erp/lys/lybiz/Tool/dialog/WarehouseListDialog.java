/*
 * Lists warehouses as code and name rows under a caller-supplied title, in a window 90% of the
 * screen wide and 80% tall. The constructor keeps the caller's two lists, and the inner adapter
 * reads them on every getCount and getView. They are therefore parallel by index, and names must
 * have at least as many entries as codes. Tapping a row only dismisses the dialog; which row was
 * tapped is not recorded.
 */
package com.erp.lys.lybiz.Tool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;

import java.util.ArrayList;
import java.util.List;

public class WarehouseListDialog extends Dialog
{
	private static int dialogStyle = R.style.CustomDialog;
	private Context context;
	private String title;
	/**
	 * The constructor always replaces these empty lists with the caller's lists.
	 */
	private List<String> codes = new ArrayList<>();
	private List<String> names = new ArrayList<>();

	private ListView listView;
	private TextView whNameView;
	
	public WarehouseListDialog(Context context, String title, List<String> codes, List<String> names)
	{
		super(context, dialogStyle);
		this.context = context;
		this.title = title;
		this.codes = codes;
		this.names = names;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.commodity_skshamtdailog, null);
		setContentView(view);
		
		Window wm = this.getWindow();
		WindowManager.LayoutParams params = wm.getAttributes();
		params.width = (int)(MainActivity.screenWidth * 0.9);
		params.height = (int)(MainActivity.screenHeight * 0.8);
		wm.setAttributes(params);
		
		listView = (ListView)findViewById(R.id.cmd_list);
		whNameView = (TextView)findViewById(R.id.wh_name);
		// The title goes into the header view, which is separate from the list rows.
		whNameView.setText(title);
		
		// The adapter is an inner class, so it reads the outer codes and names directly.
		listView.setAdapter(new WarehouseAdapter(context));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				WarehouseListDialog.this.dismiss();
			}
		});
	}
	
	class WarehouseAdapter extends BaseAdapter
	{
        private LayoutInflater inflater;
        private Context context;
        
        public WarehouseAdapter(Context context)
        {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

		@Override
		public int getCount()
		{
			// The row count comes from codes alone; names is read at the same positions, so a
			// shorter names list fails on its missing rows.
			return codes.size();
		}

		@Override
		public Object getItem(int position)
		{
			// The item for a row is its name, not its code.
			return names.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position doubles as its id, because the lists carry no separate key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
        {
            // ListView hands back recycled rows. The holder is kept in the row's tag, so
            // findViewById runs only when a row is first inflated.
            ViewHolder holder = null;
            
            if(convertView == null)
            {
                convertView = inflater.inflate(R.layout.wh_dialog_item, null);
                holder = new ViewHolder(
                		(TextView)convertView.findViewById(R.id.wh_no),
                		(TextView)convertView.findViewById(R.id.wh_name));
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            
            // Both texts are set on every call, because a recycled row still shows the values of
            // the position it last displayed.
            holder.codeView.setText(codes.get(position));
            holder.nameView.setText(names.get(position));
            return convertView;
		}
		
		private class ViewHolder
    	{
    	    TextView codeView;
    	    TextView nameView;
    	    
    	    public ViewHolder(TextView codeView, TextView nameView)
    	    {
    	        this.codeView = codeView;
	            this.nameView = nameView;
    	    }
    	}
	}
}
