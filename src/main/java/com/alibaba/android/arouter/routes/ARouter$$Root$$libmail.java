/*
 * Maps the group names "disscuss" and "mail" to their route-group classes, whose loadInto later
 * fills in each group's routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$libmail implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("disscuss", ARouter$$Group$$disscuss.class);
    routes.put("mail", ARouter$$Group$$mail.class);
  }
}
