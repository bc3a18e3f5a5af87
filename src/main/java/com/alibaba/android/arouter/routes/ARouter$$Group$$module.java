/*
 * Puts the one route of the "module" group into the atlas; the libdiscuss root maps this group
 * name to this class.
 */
package com.alibaba.android.arouter.routes;

import com.galvario.vmail.discuss.ui.DiscussActivity;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$module implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Six named extras, each with type code 8, are declared for this screen; the priority is -1
    // and the extra flags are Integer.MIN_VALUE.
    atlas.put("/module/discuss/discussActivity", RouteMeta.build(RouteType.ACTIVITY, DiscussActivity.class, "/module/discuss/discussactivity", "module", new java.util.HashMap<String, Integer>(){{put("Vid", 8); put("Preview", 8); put("From", 8); put("NickName", 8); put("Subject", 8); put("MailId", 8); }}, -1, Integer.MIN_VALUE));
  }
}
