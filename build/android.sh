#!/usr/bin/env bash
# Copies the stand-ins' sources (stubs/<name>/<package path>) into target/src, unpacks the AARs that Maven copied to target/aars, puts their classes on the class path (target/classes),
# compiles src/main/res with their res into R classes and a resource APK, and writes the
# test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD/target
args=() packages=()
mkdir -p "$base/src" "$base/classes" "$base/test-classes/com/android/tools"
for d in stubs/*/; do [ -d "$d" ] && (cd "$d" && find . \( -name '*.java' -o -name '*.kt' \) -exec cp --parents {} "$base/src/" \;); done
for aar in "$base"/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    # this aapt reads <item type="id"> only, not the newer <id> tag
    if [ -d "$d/res/values" ]; then sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values/*.xml; fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then (cd "$base/classes" && jar xf "$j"); fi; done
  fi
  # material's res needs more than this aapt links; the app uses only its classes
  case "$d" in */material-*) continue ;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); packages+=("$pkg"); fi
done
if [ -d src/main/assets ]; then args+=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$base/src" -F "$base/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$base/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$base/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=net.syvonix.cleoandcuquin
PROPS
