#!/usr/bin/env bash
# Run before `mvn test` (and again after `mvn clean` or a change under src/main/res):
# 1. fetches every AAR named in pom.xml and writes its classes (classes.jar + libs/*.jar) as
#    <artifactId>-<version>.jar beside the .aar in the local Maven repository, so the pom's plain
#    dependencies resolve; 2. links src/main/res and the AARs' res with Debian's aapt (v1) into
#    target/aapt (gen/ = R classes of the libraries, resources.ap_); 3. writes Robolectric's
#    com/android/tools/test_config.properties into target/aapt/test-resources.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD out=$PWD/target/aapt
rm -rf "$out" && mkdir -p "$out/aars" "$out/gen" "$out/test-resources/com/android/tools"

# androidx dependencies of pom.xml, less those that are plain jars
jars='annotation-jvm|core-common|collection-jvm|collection-ktx|concurrent-futures|concurrent-futures-ktx|lifecycle-common-java8|lifecycle-common-jvm'
tr -d ' \t\r\n' <pom.xml | grep -o '<groupId>androidx[^<]*</groupId><artifactId>[^<]*</artifactId><version>[^<]*' |
  sed -E 's#<groupId>(.*)</groupId><artifactId>(.*)</artifactId><version>(.*)#\1 \2 \3#' | grep -Ev " ($jars) " >"$out/aars.lst"
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aars</artifactId><version>1</version><dependencies>'
  while read -r g a v; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type>"
    echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
  done <"$out/aars.lst"
  echo '</dependencies></project>'
} >"$out/aars-pom.xml"
mvn -B -q -f "$out/aars-pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve \
  -DoutputFile="$out/aars.txt" -DoutputAbsoluteArtifactFilename=true

res=() pkgs=()
for aar in $(grep -o '/[^ ]*\.aar' "$out/aars.txt"); do
  d=$out/aars/$(basename "$aar" .aar) jar=${aar%.aar}.jar
  unzip -qo "$aar" -d "$d"
  if [ ! -f "$jar" ]; then
    mkdir "$d/classes"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$d/classes"; fi; done
    jar cfM "$jar.tmp" -C "$d/classes" . && mv "$jar.tmp" "$jar"
  fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
done

# aapt v1 links against the API 29 framework: drop folders above -v29, turn aapt2's <id name=".."/>
# into <item type="id" .../>, drop attrs and items of android:X that framework-res does not have
fw=/usr/share/android-framework-res/framework-res.apk
for dir in "$out"/aars/*/res/*-v*; do
  n=${dir##*-v}
  if [[ $n =~ ^[0-9]+$ ]] && ((n > 29)); then rm -rf "$dir"; fi
done
aapt dump resources "$fw" | grep -o 'spec resource 0x[0-9a-f]* android:attr/[^:]*' | sed 's#.*/#android:#' | sort -u >"$out/fw-attrs"
values=$(find "$out"/aars/*/res -path '*/values*/*.xml')
for x in $(grep -oh 'name="android:[A-Za-z_]*"' $values | cut -d'"' -f2 | sort -u | comm -23 - "$out/fw-attrs"); do
  sed -i -E "/<(attr|item) name=\"$x\"/d" $values
done
sed -i -E 's#<id name=#<item type="id" name=#g' $values

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$fw" \
  -J "$out/gen" -F "$out/resources.ap_" -S src/main/res "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
rm "$out/gen/com/melvenia/app/R.java" # the committed src/main/java/com/melvenia/app/R.java is the one compiled

cat >"$out/test-resources/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.melvenia.app
EOF
