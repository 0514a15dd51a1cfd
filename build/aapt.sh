#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): puts the classes of every AAR on the class path,
# makes R for the app and each library package with Debian's aapt, and writes Robolectric's
# test_config.properties. aapt 1 needs three rewrites of the libraries' res (copies only).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-files/x" "$T/generated-sources/r" "$T/aapt"
mkdir -p "$T/aar-files/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aapt"

res_args=(-S src/main/res)
packages=()
unpack() { # aar, classes dir
  local aar=$1 out=$T/aar-files/x/$(basename "$1" .aar)
  mkdir -p "$out"; unzip -qo "$aar" -d "$out"
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
  done
  echo "$out"
}
for aar in "$T"/aar-files/main/*.aar; do
  out=$(unpack "$aar" "$T/classes")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    find "$out/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr[^>]*) format="[^"]*"([^>]*name="android:)#\1\2#g' \
      -e 's#(<attr[^>]*name="android:[^"]*")([^>]*) format="[^"]*"#\1\2#g' {} +
    find "$out/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$out/res")
    [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
  fi
done
for aar in "$T"/aar-files/test/*.aar; do
  [ -f "$T/aar-files/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res_args[@]}" -A src/main/assets -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/aapt/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=com.dalsalor
PROPS
