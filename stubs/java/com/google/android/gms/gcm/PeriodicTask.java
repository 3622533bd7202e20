// Stand-in for Google Play services GcmNetworkManager (com.google.android.gms.gcm.PeriodicTask).
package com.google.android.gms.gcm;

public class PeriodicTask {
	final Class<? extends GcmTaskService> service;
	final String tag;
	final long period;

	private PeriodicTask(Builder builder) {
		service = builder.service;
		tag = builder.tag;
		period = builder.period;
	}

	public static class Builder {
		private Class<? extends GcmTaskService> service;
		private String tag;
		private long period;

		public Builder setService(Class<? extends GcmTaskService> service) {
			this.service = service;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		/** Period in seconds. */
		public Builder setPeriod(long period) {
			this.period = period;
			return this;
		}

		public PeriodicTask build() {
			if (service == null || tag == null || period <= 0) {
				throw new IllegalArgumentException("service, tag and a positive period are required");
			}
			return new PeriodicTask(this);
		}
	}
}
