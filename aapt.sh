#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs listed in target/aars.txt into target/aar,
# puts their classes into target/aar-classes, has Debian's aapt make R for the app and each library, and the binary
# resources (target/resources.ap_), and writes Robolectric's test_config.properties.
set -euo pipefail
target="$1"
base="$2"
aar="$target/aar"
rm -rf "$aar" && mkdir -p "$aar" "$target/aar-classes" "$target/generated-sources/r" "$target/test-config/com/android/tools"
tr ':' '\n' < "$target/aars.txt" | while read -r f; do
  [ -n "$f" ] || continue
  n=$(basename "$f" .aar); n=${n%-[0-9]*}
  unzip -qo "$f" -d "$aar/$n"
done
for d in "$aar"/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$target/aar-classes"
  done
done
res=(); pkgs=()
for d in "$aar"/*/; do
  case "$(basename "$d")" in appcompat-v7|support-*|runtime|viewmodel) continue;; esac  # classes only
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.pridedor.compass.vault
PROPS
