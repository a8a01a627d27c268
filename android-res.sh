#!/usr/bin/env bash
# Android build steps Maven has no plugin for; run by exec-maven-plugin in generate-sources.
#   $1 = ${project.basedir}   $2 = ${project.build.directory}
# In:  $2/aar/<scope>/*.aar   (maven-dependency-plugin copy-dependencies, includeTypes=aar, per-scope dirs)
# Out: AAR classes unpacked into $2/classes (test-scope AARs into $2/test-classes),
#      R.java for the app and every library that has resources -> $2/generated-sources/aapt
#      compiled resources + manifest + assets -> $2/resources.ap_
#      com/android/tools/test_config.properties -> $2/generated-test-resources/aapt (read by Robolectric)
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  echo "android-res.sh: needs Debian packages: apt-get install -y aapt android-framework-res" >&2; exit 1
fi
# the installed package is the manifest's (mf.xs.bqg); R and the code stay in com.app.bookstore
pkg=com.app.bookstore
unpacked=$out/aar-unpacked
rm -rf "$unpacked" "$out/generated-sources/aapt" "$out/generated-test-resources/aapt"
mkdir -p "$unpacked" "$out/classes" "$out/test-classes" "$out/generated-sources/aapt" \
         "$out/generated-test-resources/aapt/com/android/tools"
res=(); extra=(); assets=()
if [ -d "$base/src/main/res" ]; then res+=(-S "$base/src/main/res"); fi
for scope in compile runtime test; do
  for aar in "$out/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$unpacked/$(basename "$aar" .aar)
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    # classes.jar (+ libs/*.jar) go where javac and surefire already look: target/classes
    # (test-scope AARs such as androidx.test:monitor: target/test-classes)
    dest=$out/classes; if [ "$scope" = test ]; then dest=$out/test-classes; fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
    if [ "$scope" = test ]; then continue; fi
    # library resources go to aapt after the app's own (first -S wins)
    if [ -d "$d/res" ] && [ -n "$(find "$d/res" -mindepth 2 -type f -print -quit)" ]; then res+=(-S "$d/res"); fi
    if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
    # a library whose R.txt lists symbols has code that refers to its own R class
    if [ -s "$d/R.txt" ]; then
      extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets" "${assets[@]}"); fi
extra_arg=()
if [ ${#extra[@]} -gt 0 ]; then extra_arg=(--extra-packages "$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd:)"); fi
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  --custom-package "$pkg" -I "$fw" -J "$out/generated-sources/aapt" -F "$out/resources.ap_" "${extra_arg[@]}"
cat > "$out/generated-test-resources/aapt/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
