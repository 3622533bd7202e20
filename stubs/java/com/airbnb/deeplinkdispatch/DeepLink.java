// Stand-in for DeepLinkDispatch 1.x (com.airbnb.deeplinkdispatch.DeepLink): marks an activity with the
// URI patterns ("scheme://host/{param}") that DeepLinkActivity opens it for.
package com.airbnb.deeplinkdispatch;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DeepLink {
	String IS_DEEP_LINK = "is_deep_link_flag";
	String ACTION = "com.airbnb.deeplinkdispatch.DEEPLINK_ACTION";
	String EXTRA_URI = "com.airbnb.deeplinkdispatch.EXTRA_URI";
	String EXTRA_SUCCESSFUL = "com.airbnb.deeplinkdispatch.EXTRA_SUCCESSFUL";
	String EXTRA_ERROR_MESSAGE = "com.airbnb.deeplinkdispatch.EXTRA_ERROR_MESSAGE";

	String[] value();
}
