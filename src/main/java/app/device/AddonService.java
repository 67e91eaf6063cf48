/*
 * Empty marker interface extending the Android binder IInterface, with no methods of its own.
 */
package app.device;

import android.os.IInterface;

public interface AddonService extends IInterface
{
}
