// Stand-in for the IM SDK (no registry serves it): real-time location sharing is not provided, so its codes have no values.
package io.rong.imlib.location;

public class RealTimeLocationConstant {

    public enum RealTimeLocationErrorCode {
    }

    public enum RealTimeLocationStatus {
    }
}
