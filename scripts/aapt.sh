#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $AAR_DIR/{main,test}: their classes go to the class-path
# output folders, their res/ to aapt, which makes R (final ids) for the app, com.solrivia.safety.common
# and every library whose code reads its own R, and the resource package Robolectric reads.
set -euo pipefail
X="$AAR_DIR/x"
mkdir -p "$X" "$CLASSES_DIR" "$TEST_CLASSES_DIR"

fix_res() { # aapt (v1) rejects some AAR resource syntax; patch the unpacked copy
  local res="$1"
  find "$res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  find "$res" -path '*/values*/*.xml' -exec sed -i -E 's#(<attr )format="[a-z|]*" (name="android:[^"]*")#\1\2#g; s#(<attr name="android:[^"]*") format="[a-z|]*"#\1#g' {} +
  find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}

unpack() { # $1 = aar, $2 = classes output dir
  local aar="$1" out="$2" name; name=$(basename "$aar" .aar)
  local d="$X/$name"
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -q -o "$aar")
    [ -d "$d/res" ] && fix_res "$d/res"
    touch "$d"
  fi
  [ -f "$d/classes.jar" ] && (cd "$out" && unzip -qq -o "$d/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do (cd "$out" && unzip -qq -o "$j" -x 'META-INF/*' 2>/dev/null || true); done; fi
  return 0
}

shopt -s nullglob
for a in "$AAR_DIR"/main/*.aar; do unpack "$a" "$CLASSES_DIR"; done
for a in "$AAR_DIR"/test/*.aar; do unpack "$a" "$TEST_CLASSES_DIR"; done

# -S order = overlay priority (first wins): the app, then $AAR_PRIORITY, then the rest
args=(-S "$BASEDIR/src/main/res")
extra="com.solrivia.safety.common"
seen=" "
for p in $AAR_PRIORITY; do
  [ -d "$X/$p/res" ] && args+=(-S "$X/$p/res") && seen+="$p "
done
for a in "$AAR_DIR"/main/*.aar; do
  n=$(basename "$a" .aar)
  [ -d "$X/$n/res" ] && [[ "$seen" != *" $n "* ]] && args+=(-S "$X/$n/res")
done
for a in "$AAR_DIR"/main/*.aar; do
  n=$(basename "$a" .aar)
  [ "$n" = cardview ] && continue # the first commit's androidx/cardview/R.java keeps its numbers
  if [ -s "$X/$n/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$X/$n/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra+=":$pkg"
  fi
done

rm -rf "$GEN_DIR"; mkdir -p "$GEN_DIR"
assets=(); [ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${args[@]}" "${assets[@]}" \
  -J "$GEN_DIR" \
  --extra-packages "$extra" \
  -F "$OUT_APK"
