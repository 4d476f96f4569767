#!/bin/sh
# Android resource step of the Maven build (exec-maven-plugin, phase generate-sources).
# Runs after maven-dependency-plugin copied the AARs to $T/aars/main/*.aar
# (compile/runtime scope) and $T/aars/test/*.aar (test scope).
#  1. unzips the AARs; every classes.jar (and libs/*.jar) goes onto the class path:
#     main ones into $T/classes, test ones into $T/test-classes;
#  2. compiles the app's res/ merged with every AAR's res/ (and all their assets/)
#     with Debian's aapt: R.java for the app and, with the same ids, for each
#     library package, and $T/resources.ap_, the resource APK Robolectric loads;
#  3. tells Robolectric where that APK is (com/android/tools/test_config.properties);
# Argument: the build directory (default target).
set -eu
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FRAMEWORK ] ||
  { echo "needs Debian's aapt: apt-get install aapt android-framework-res" >&2; exit 1; }

# 1. AARs
mkdir -p $T/classes $T/test-classes
for aar in $T/aars/*/*.aar; do
  rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
done
for jar in $T/aars/main/*/classes.jar $T/aars/main/*/libs/*.jar; do
  [ ! -f "$jar" ] || unzip -qo "$jar" -d $T/classes
done
for jar in $T/aars/test/*/classes.jar $T/aars/test/*/libs/*.jar; do
  [ ! -f "$jar" ] || unzip -qo "$jar" -d $T/test-classes
done

# 2. resources: one -S per AAR with resources, one R package per AAR with resources
RES="" PKGS=""
for aar in $T/aars/main/*/; do
  aar=${aar%/}
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    RES="$RES -S $aar/res"
  elif [ ! -s "$aar/R.txt" ]; then
    continue
  fi
  PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
done
PKGS=$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)
# assets (fonts, ...): the AARs' and the app's in one folder, the app's last so they win
rm -rf $T/assets && mkdir -p $T/assets
for dir in $T/aars/main/*/assets src/main/assets; do
  [ ! -d "$dir" ] || cp -R "$dir/." $T/assets/
done

mkdir -p $T/generated-sources/r
# the installed app's package is BuildConfig.APPLICATION_ID; code and R stay in com.fenviza.inrestoc
APP_ID=$(sed -n 's/.*APPLICATION_ID = "\(.*\)";/\1/p' src/main/java/com/fenviza/inrestoc/BuildConfig.java)
# the app's res/ comes first: aapt lets the first -S win
aapt package -f -m --auto-add-overlay --rename-manifest-package "$APP_ID" \
  -M src/main/AndroidManifest.xml -S src/main/res $RES -A $T/assets \
  -I $FRAMEWORK --extra-packages "$PKGS" \
  -J $T/generated-sources/r -F $T/resources.ap_
# src/main/java holds its own Manifest.java: aapt's copy of it would be a duplicate class
rm -f $T/generated-sources/r/com/fenviza/inrestoc/Manifest.java

# 3. Robolectric's "build system API" file
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.fenviza.inrestoc
PROPS

