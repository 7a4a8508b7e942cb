/*
 * Kotlin one-argument function object that copies a ConnectionRequest through its copy
 * constructor; the shared INSTANCE is handed to ConnectionRequestStore as the copier for its
 * request state.
 */
package app.connection;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ConnectionRequestCopier extends Lambda<ConnectionRequest> implements Function1<ConnectionRequest, ConnectionRequest> {
	public static final ConnectionRequestCopier INSTANCE = new ConnectionRequestCopier();

	public ConnectionRequestCopier() {
		super(1);
	}

	@Override
	public final ConnectionRequest invoke(ConnectionRequest it) {
		Intrinsics.checkParameterIsNotNull(it, "it");
		return new ConnectionRequest(it);
	}
}
