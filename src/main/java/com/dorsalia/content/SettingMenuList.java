/*
 * Shows the settings menu list layout and adds no behaviour beyond what its base activity gives.
 */
package com.dorsalia.content;

import android.os.Bundle;

import com.ab.activity.AbActivity;
import com.dorsalia.newicis.R;

public class SettingMenuList extends AbActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setting_menu_list);
  }
}
