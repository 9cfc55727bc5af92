#!/bin/bash
# Run by maven-antrun-plugin (generate-sources). Unpacks each AAR that maven-dependency-plugin
# copied to target/aar, puts its classes on the class path (target/classes), then links
# src/main/res with every AAR's res/ through Debian's aapt into target/resources.ap_ and writes
# R.java for the app ($1) and each library package, and lays out target/src. Robolectric finds that APK through
# test_config.properties.
set -e
pkg=$1
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=()
pkgs=()
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes -x 'META-INF/MANIFEST.MF'
    done
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != "$pkg" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$pkg
PROPS
# Kotlin and javac compile target/src, a linked copy of src/main/java without the files in $2.
rm -rf $t/src && mkdir -p $t/src && cp -rs "$PWD/src/main/java/." $t/src/
(cd $t/src && for f in $2; do rm -rf $f; done)
