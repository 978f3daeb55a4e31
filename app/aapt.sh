#!/usr/bin/env bash
# Generates R (for the app and every library package) from src/main/res and the unpacked AARs' res/
# with Debian's aapt, packs the resources for Robolectric and writes the test_config.properties
# through which Robolectric finds them, and com.bravovio.BuildConfig with the manifest's
# versionName.  Argument: the app module's target folder.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$root/libs/target/aar
manifest=$root/src/main/AndroidManifest.xml
res=(-S "$root/src/main/res")
packages=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # android.support.transition's R is the project's own file (src/main/java/android/support/transition/R.java).
  [ -n "$package" ] && [ "$package" != android.support.transition ] && packages+=("$package")
done
mkdir -p "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.mirazo.music
PROPS
version=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
mkdir -p "$target/generated-sources/r/com/bravovio"
cat > "$target/generated-sources/r/com/bravovio/BuildConfig.java" <<JAVA
package com.bravovio;

public final class BuildConfig {
    public static final String VERSION_NAME = "$version";
}
JAVA
