#!/usr/bin/env bash
# Unpacks each AAR (classes.jar onto the class path, res/ for aapt), then makes R (the app's and each library's) and the resource apk that Robolectric loads, with
# Debian's aapt against its framework-res.apk. Called by the build (pom.xml, generate-sources).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aars" "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/aar-res" "$t/generated-sources/r" "$t/classes"
for f in "$t"/aar-files/*.aar; do
  d="$t/aars/$(basename "$f" .aar)"
  unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$t/classes"
done
args=() pkgs=()
for aar in "$t"/aars/*/; do
  name=$(basename "$aar")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -d "$aar/res" ] || continue
  pkgs+=("$pkg")
  cp -r "$aar/res" "$t/aar-res/$name"
  # aapt 1 reads an older resource syntax than the libraries' own build tools write
  find "$t/aar-res/$name" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  [ "$pkg" = com.google.android.material ] && \
    find "$t/aar-res/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  args+=(-S "$t/aar-res/$name")
done
extra=$(IFS=:; echo "${pkgs[*]}")
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/app-res.apk"
