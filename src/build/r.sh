#!/usr/bin/env bash
# Makes R and the resource package with Debian's aapt, from the app's res/ and the AARs' res/,
# unzips each AAR's classes.jar onto the class path, writes Robolectric's test_config, and builds
# the native stand-ins in stubs/jni into target/native.
set -e
cd "$(dirname "$0")/../.."
t=target
mkdir -p $t/generated-sources/r $t/classes/com/android/tools $t/aar-x
res=(-S src/main/res)
pkgs=""
for aar in $t/aars/*.aar; do
  [ -e "$aar" ] || continue
  d=$t/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs="${pkgs:+$pkgs:}$p"
  fi
done
aapt package -f -m --auto-add-overlay ${pkgs:+--extra-packages $pkgs} -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
here=$(pwd)
cat > $t/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$here/$t/resources.ap_
android_merged_assets=$here/src/main/assets
android_custom_package=com.miui.cit
P
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p $t/native
for c in stubs/jni/*.c; do
  gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o $t/native/lib$(basename "$c" .c).so "$c"
done
