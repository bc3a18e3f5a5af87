package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import net.cynefen.caldav.ui.activity.EventActivity;

/**
 * The "caldav" group that ARouter$$Root$$libcaldav names: the event of an .ics file (extra
 * "file"), which mail attachments open by path (ARouterUtil.CALDAV_SHOWEVENT). Written in the
 * route compiler's form, as ARouter$$Group$$mail is.
 */
public class ARouter$$Group$$caldav implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/caldav/showevent", RouteMeta.build(RouteType.ACTIVITY, EventActivity.class, "/caldav/showevent", "caldav", null, -1, Integer.MIN_VALUE));
  }
}
