#!/bin/sh
# Run by Maven (generate-sources). Maven puts no AAR on a class path: this unpacks the classes of
# each AAR that copy-dependencies left in target/aars (androidx.test ones onto the test class path)
# and runs Debian's aapt over the app's resources and the AARs' to make R for the app and for each
# library package whose classes read their own R, and the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")"
T="$PWD/target"
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=""
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$T/aar/$name"
  case "$name" in androidx.test*) dest="$T/test-classes" ;; *) dest="$T/classes" ;; esac
  if [ -f "$T/aar/$name/classes.jar" ]; then
    unzip -qo "$T/aar/$name/classes.jar" -x 'META-INF/*' -d "$dest"
  fi
  if [ -n "$(ls -A "$T/aar/$name/res" 2>/dev/null)" ]; then RES="$RES -S $T/aar/$name/res"; fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:com.github.rtoshiro.view.video:com.google.android.gms \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.lambda.fb_video
PROPS
