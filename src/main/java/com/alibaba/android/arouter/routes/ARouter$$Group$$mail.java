package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import net.cynefen.ares.mail.ui.activity.MailComposeActivity;
import net.cynefen.ares.mail.ui.fragment.ContactMailFragment;

/**
 * The "mail" group that ARouter$$Root$$libmail names: the mail screens the app navigates to by
 * path (ARouterUtil.MAIL_CONTACTMAIL, MAIL_COMPOSE). Written in the route compiler's form because
 * that compiler takes only pre-AndroidX fragments.
 */
public class ARouter$$Group$$mail implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/mail/CONTACTMAIL", RouteMeta.build(RouteType.FRAGMENT, ContactMailFragment.class, "/mail/contactmail", "mail", null, -1, Integer.MIN_VALUE));
    atlas.put("/mail/compose", RouteMeta.build(RouteType.ACTIVITY, MailComposeActivity.class, "/mail/compose", "mail", null, -1, Integer.MIN_VALUE));
  }
}
