/*
 * Holds back a subclass's startup until runtime permissions are settled. On each onStart it
 * requests the subclass's list through EasyPermissions, with external-storage write added if
 * absent. When everything is already granted, the device id goes into AdConfig and
 * onPermissionsReady runs at once. Otherwise onRequestPermissionsResult forwards per-permission
 * outcomes to the subclass hooks, then runs that same setup whether or not anything was granted.
 */
package com.bravovio;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bravovio.util.IdentifierHelper;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BasePermissionActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
	/**
	 * Becomes true once a subclass list contains the storage permission and is never reset; while
	 * false, storage results are hidden from the per-permission hooks because the base class added
	 * that permission itself.
	 */
	private boolean storageAskedBySubclass = false;
	private boolean permissionsResolved = false;

	private void loadAfterPermissions(boolean allowOnResume) {
		// With false, setup runs only before the first system result; after that only the call
		// passing true gets through.
		if (!permissionsResolved || allowOnResume) {
			initAppConfig();
			onPermissionsReady();
		}
	}

	private void initAppConfig() {
		AdConfig.setUdid(IdentifierHelper.getInstance(getApplicationContext()).getId());
	}

	private String[] getPermissionsWithStorage() {
		String[] permissions = getRequiredPermissions();
		for (String permission : permissions) {
			if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
				storageAskedBySubclass = true;
				break;
			}
		}
		if (!storageAskedBySubclass) {
			// Prepends the storage permission, e.g. a subclass list {CAMERA} becomes
			// {WRITE_EXTERNAL_STORAGE, CAMERA}; the default empty list becomes just
			// {WRITE_EXTERNAL_STORAGE}.
			String[] updated = new String[permissions.length + 1];
			updated[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			System.arraycopy(permissions, 0, updated, 1, permissions.length);
			return updated;
		}
		return permissions;
	}

	private void requestPermissions() {
		String[] permissions = getPermissionsWithStorage();
		if (EasyPermissions.hasPermissions(this, permissions)) {
			initAppConfig();
			onPermissionsReady();
			return;
		}
		// Both result callbacks match this 0x457 request code; results with another code skip the
		// per-permission hooks but still reach loadAfterPermissions.
		EasyPermissions.requestPermissions(this, getRationale(), 0x457, permissions);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		if (requestCode == 0x457) {
			for (String permission : perms) {
				if (storageAskedBySubclass || !Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
					onPermissionGranted(permission);
				}
			}
		}
		loadAfterPermissions(false);
	}

	protected void onPermissionGranted(String permission) {
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (requestCode == 0x457) {
			for (String permission : perms) {
				if (storageAskedBySubclass || !Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
					onPermissionDenied(permission);
				}
			}
		}
		loadAfterPermissions(false);
	}

	protected void onPermissionDenied(String permission) {
	}

	protected abstract String getRationale();

	protected void onPermissionsReady() {
	}

	protected String[] getRequiredPermissions() {
		return new String[0];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The flag is set before dispatching, so the granted/denied callbacks skip setup and the call below
		// runs it exactly once per result.
		permissionsResolved = true;
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
		loadAfterPermissions(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		requestPermissions();
	}
}
