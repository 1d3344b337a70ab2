#!/usr/bin/env bash
# Run by the build (generate-sources): puts the AARs' classes on the class path and makes R and the
# resource APK with Debian's aapt, then tells Robolectric where they are.
set -euo pipefail
T=target
rm -rf "$T/aars/x" "$T/aar-classes" "$T/aar-test-classes" "$T/generated-sources/aapt"
mkdir -p "$T/aars/x" "$T/aar-classes" "$T/aar-test-classes" "$T/classes" "$T/generated-sources/aapt" "$T/android" "$T/test-classes/com/android/tools"
unpack() { # aar dir, class output dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$2" = "$T/aar-test-classes" ] && [ -e "$T/aars/main/$name.aar" ] && continue
    d="$T/aars/x/$name"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2"; done
    rm -rf "$2/META-INF"
    [ "$2" = "$T/aar-classes" ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      RES+=(-S "$d/res")
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
}
RES=(); PKGS=()
unpack "$T/aars/main" "$T/aar-classes"
unpack "$T/aars/test" "$T/aar-test-classes"
cp -r "$T/aar-classes/." "$T/classes/"
extra=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/aapt" \
  --extra-packages "$extra" -F "$T/android/resources.ap_"
# the app keeps its own Manifest.java
if [ -e src/main/java/com/garsanor/dropp/Manifest.java ]; then rm -f "$T/generated-sources/aapt/com/garsanor/dropp/Manifest.java"; fi
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/android/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
