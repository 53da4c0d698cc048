package com.lorlevo.app.activity;

/**
 * 个人资料（侧滑菜单入口）：即编辑个人资料页面；不带 radioAnnouncerInfo 打开时它先读取自己的资料
 */
public class PersonalInformationActivity extends EditPersonalInformationActivity {
}
