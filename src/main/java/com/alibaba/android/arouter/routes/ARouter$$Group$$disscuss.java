/*
 * Puts the one route of the "disscuss" group into the atlas; the libmail root maps this group name
 * to this class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import net.cynefen.ares.mail.ui.activity.MailDetailActivity;

public class ARouter$$Group$$disscuss implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The route declares no extras because the parameter type map is null.
    atlas.put("/disscuss/mail/info", RouteMeta.build(RouteType.ACTIVITY, MailDetailActivity.class, "/disscuss/mail/info", "disscuss", null, -1, Integer.MIN_VALUE));
  }
}
