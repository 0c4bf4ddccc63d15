#!/usr/bin/env bash
# Unpacks each AAR's classes into target/classes and links the app's resources with the AARs'
# resources through Debian's aapt, writing the R classes of the app, its libraries and the
# project's other packages (ids stay constants), and Robolectric's test_config.properties.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r
res=(-S src/main/res); pk=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); pk+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"); fi
done
for a in $t/aar-test/*.aar; do
  mkdir -p $t/test-classes; unzip -p "$a" classes.jar > $t/aar-test.jar; unzip -qo $t/aar-test.jar -x 'META-INF/*' -d $t/test-classes
done
# The project's own packages whose R the files import.
pk+=(com.drarezo.http com.drarezo.mam com.drarezo.matisse com.drarezo.contacts com.branoro.news com.branoro.wrap
     com.branoro.serviceno com.branoro.connect butterknife com.daasuu.bl)
extra=$(IFS=:; echo "${pk[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
mkdir -p $t/classes/com/android/tools
cat > $t/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.drarezo.egxt
P
