#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. expands each AAR's classes into target/classes (test-only AARs into target/test-classes),
#  2. copies each AAR's res/ with aapt2-only syntax rewritten for aapt 1,
#  3. runs aapt: R classes for the project and every AAR package, and the resource apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r $T/assets

expand() { # aar-file dest-classes-dir
  local aar=$1 dest=$2 name; name=$(basename "$aar" .aar)
  local dir=$T/aar/$name
  local sum; sum=$(cksum < "$aar")
  if [ "$(cat "$dir/.done" 2>/dev/null)" != "$sum" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ -d "$dir/res" ]; then
      mkdir -p "$dir/res-aapt1"; cp -r "$dir/res/." "$dir/res-aapt1/"
      find "$dir/res-aapt1" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<declare-styleable/,/<\/declare-styleable>/ { /<attr[^>]*name="android:/ s#\s+format="[^"]*"##g }' {} +
      find "$dir/res-aapt1" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    echo "$sum" > "$dir/.done"
  fi
}

RES_ARGS=() PKGS=()
for aar in $T/aars/*.aar; do
  expand "$aar" $T/classes
  dir=$T/aar/$(basename "$aar" .aar)
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/  # AARs' assets (ThreeTenABP's TZDB.dat) for Robolectric
  [ -d "$dir/res-aapt1" ] && RES_ARGS+=(-S "$dir/res-aapt1")
  if [ -s "$dir/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/aars-test/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] || expand "$aar" $T/test-classes
done

EXTRA=$(IFS=:; echo "${PKGS[*]}")
# aapt 1 takes no manifest placeholders: the host's manifest merger fills ${applicationId}; here the
# library's own package stands in for it (aapt and Robolectric read this copy).
mkdir -p $T/manifest
sed 's/${applicationId}/com.melvinia.beacon.ui/g' src/main/AndroidManifest.xml > $T/manifest/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M $T/manifest/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${RES_ARGS[@]}" -A $T/assets \
  --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_

# kotlinx.parcelize: the compiler plugin with the shaded compiler names undone (RelocateParcelize.java).
P=$T/parcelize
if [ ! -f $P/kotlin-parcelize-compiler-unshaded.jar ] || [ $P/kotlin-parcelize-compiler.jar -nt $P/kotlin-parcelize-compiler-unshaded.jar ]; then
  java -cp $P/asm.jar:$P/asm-commons.jar build/RelocateParcelize.java $P/kotlin-parcelize-compiler.jar $P/kotlin-parcelize-compiler-unshaded.jar
fi
