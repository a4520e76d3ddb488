/*
 * Shows a dialog with a begin date field and an end date field. Tapping either field opens a
 * DatePickerDialog and writes the picked date back as year-month-day text. Both pickers read and
 * write one Calendar, so each opens on whichever date was picked last in either field. The full
 * constructor sizes the window from a width and height scaled by screen density and centres it.
 */
package com.kevin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dorsalia.newicis.R;

import java.util.Calendar;

public class DateRangeDialog extends Dialog{
	/**
	 * These defaults are in density-independent units and are multiplied by the screen density
	 * before being applied to the window.
	 */
	private static int default_width = 160; // 默认宽度
	private static int default_height = 120;// 默认高度
	
	private Calendar calendar;
	private TextView tx_begin;
	private TextView tx_end;
	DatePickerDialog.OnDateSetListener dateSet_begin;
	DatePickerDialog.OnDateSetListener dateSet_end;
	 
	/**
	 * Only the plain Dialog setup runs here: no layout is set, no fields are found and no size is
	 * applied.
	 */
	public DateRangeDialog(Context context) {  
        super(context);
    }
	/**
	 * 自定义布局的构造方法
	 * @param context
	 * @param resLayout
	 */
	public DateRangeDialog(Context context, int resLayout,int theme){ 
        // Falls through to the full constructor with the 160 by 120 default size.
        this(context, default_width, default_height, resLayout,theme);  
    }   
	/**
	 * 自定义宽高的构造方法
	 * @param context
	 * @param width
	 * @param height
	 * @param layout
	 */
	public DateRangeDialog(Context context, int width, int height, int layout,int theme) {  
        super(context,theme);
        setContentView(layout); //设置布局
        calendar=Calendar.getInstance();
        tx_begin=(TextView)findViewById(R.id.tx_begin);
        tx_end=(TextView)findViewById(R.id.tx_end);
        
        //开始时间选择
        tx_begin.setOnClickListener(new View.OnClickListener() { 
    		//弹出窗口选择日期....
    		@Override 
    		public void onClick(View v) {
    			// dateSet_begin is read when the tap happens, so it is already assigned even
    			// though the assignment comes after this listener.
    			DatePickerDialog datePickerDialog=new DatePickerDialog(getContext(),dateSet_begin, 
    					calendar.get(Calendar.YEAR),
            			calendar.get(Calendar.MONTH), 
            			calendar.get(Calendar.DAY_OF_MONTH)
            		);
    			datePickerDialog.setTitle("选择开始时间");
    			datePickerDialog.show();
    		}
    	});
        //开始时间选择监听事件 
        dateSet_begin=new DatePickerDialog.OnDateSetListener() {
        	@Override
            public void onDateSet(DatePicker view, int year, 
                        int monthOfYear, int dayOfMonth) {  
                //修改日历控件的年，月、日 
                //这里的year,monthOfYear,dayOfMonth的值与DatePickerDialog控件设置的最新值一致 
               
                calendar.set(Calendar.YEAR,year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                // monthOfYear is zero-based like Calendar.MONTH, so one is added for display:
                // month 0 with dayOfMonth 9 gives text ending in -1-9.
                tx_begin.setText(year + "-" + (monthOfYear + 1)+ "-"+ dayOfMonth);
        	} 
        };
        
        //结束时间选择
        tx_end.setOnClickListener(new View.OnClickListener() { 
    		//弹出窗口选择日期....
    		@Override 
    		public void onClick(View v) {
    			// Unlike the begin picker, this one is created with the AppTheme_Dialog style.
    			DatePickerDialog datePickerDialog=new DatePickerDialog(getContext(),R.style.AppTheme_Dialog,dateSet_end, 
    					calendar.get(Calendar.YEAR),
            			calendar.get(Calendar.MONTH), 
            			calendar.get(Calendar.DAY_OF_MONTH)
            		);
    			datePickerDialog.setTitle("选择结束时间");
    			datePickerDialog.show();
    		}
    	});
        //结束时间选择监听事件 
        dateSet_end=new DatePickerDialog.OnDateSetListener() {
        	@Override
            public void onDateSet(DatePicker view, int year, 
                        int monthOfYear, int dayOfMonth) {  
                calendar.set(Calendar.YEAR,year);
                calendar.set(Calendar.MONTH,monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                tx_end.setText(year + "-" + (monthOfYear + 1)+ "-"+ dayOfMonth);
        	} 
        };
        
        Window window = getWindow();
        // 获取窗口参数
        WindowManager.LayoutParams params = window.getAttributes();
        Resources res=context.getResources(); 
        DisplayMetrics dm=res.getDisplayMetrics(); 
        int _screen_width=dm.widthPixels;
        int _screen_height=dm.heightPixels;
        // Density is 1.0 at the baseline and higher on denser screens.
        float density = getDensity(context);
        // 宽高设置
        params.width = (int) (width * density);
        params.height = (int) (height * density);
        // 居中
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);
    }  
  
    /*Screen dpi*/  
    public float getDensity(Context context){  
        // Reads density from the given context's resources rather than from the dialog's own.
        Resources res=context.getResources(); 
        DisplayMetrics dm=res.getDisplayMetrics(); 
        return dm.density;  
    }  
}
