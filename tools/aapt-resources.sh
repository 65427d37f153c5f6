#!/usr/bin/env bash
# Resource step of the Maven build (run by exec-maven-plugin in generate-sources).
#
#  * unpacks the AARs that maven-dependency-plugin copied to target/aar-files/
#    into target/aar/<name>/ (+ small aapt2->aapt1 syntax fixes in their res/values)
#  * copies every AAR's classes.jar (and libs/*.jar) into target/classes, so that
#    kotlinc, javac and surefire see the AAR classes (Maven can't put .aar on a classpath)
#  * takes npm's react-native-splash-screen (node_modules): its res, and its plain
#    SplashScreen class (its two React Native bridge classes are left out)
#  * runs Debian's aapt 1 on src/main/AndroidManifest.xml + src/main/res + all library res/
#    -> target/app.ap_ (binary resources for Robolectric) and R.java files
#  * pins every resource that a shipped R.java in src/main/java names, and the project
#    defines, to that R.java's id (a generated res/values/public.xml). aapt 1 aborts with
#    "First type is not attr!" unless type 0x01 is attr or empty, so a first pass lists
#    all resource types and every type not pinned gets a free type id
#  * verifies that the shipped R.java files agree with the resource table
#  * puts the generated R.java into target/generated-sources/aapt, except for packages
#    that ship their own R.java in src/main/java (would be a duplicate class)
#
# usage: aapt-resources.sh <project.basedir> <project.build.directory>
# env:   EXTRA_R_PACKAGES  app packages (space separated) that need a generated R besides
#                          the manifest package;  AAPT, FRAMEWORK_RES to override tools
set -euo pipefail

BASE=$1
OUT=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
SRC_RES=$BASE/src/main/res
PUBLIC_XML=$SRC_RES/values/public.xml
AARS=$OUT/aar
WORK=$OUT/aapt
RSRC=$OUT/generated-sources/aapt
SPLASH=$BASE/node_modules/react-native-splash-screen/android/src/main

[ -d "$SPLASH" ] || { echo "$SPLASH missing: run npm ci" >&2; exit 1; }
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# ---- 0) unpack AARs, 1) AAR classes -> target/classes ---------------------------
# maven-dependency-plugin's unpack goals fail on .aar ("No such archiver: 'aar'"), so
# it only copies them to target/aar-files/ and they are unzipped here. When the set of
# AARs changes, target/aar and target/classes are rebuilt from scratch (no stale classes).
shopt -s nullglob
aar_files=("$OUT"/aar-files/*.aar)
stamp=$(for f in "${aar_files[@]}"; do basename "$f"; done | sort)
STAMP=$OUT/classes/META-INF/aar-classes.list
if [ ! -f "$STAMP" ] || [ ! -d "$AARS" ] || [ "$stamp" != "$(cat "$STAMP")" ]; then
  rm -rf "$AARS" "$OUT/classes"
  mkdir -p "$AARS" "$OUT/classes"
  for f in "${aar_files[@]}"; do
    d=$AARS/$(basename "$f" .aar)
    mkdir -p "$d"
    unzip -qo "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
    if [ -d "$d/res" ]; then
      # aapt2-only syntax rejected by aapt 1:
      #   <id name="x"/>                              -> <item type="id" name="x"/>
      #   <attr format="dimension" name="android:x"/> -> <attr name="android:x"/>
      #   <attr name="android:lStar"/> (API 31 attr, unknown to the API 29 framework-res.apk)
      #        -> app attr "android_lStar", so R.styleable.*_android_lStar keeps its name
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      unzip -qo "$jar" -d "$OUT/classes"
    done
  done
  mkdir -p "$(dirname "$STAMP")"; printf '%s\n' "$stamp" > "$STAMP"
fi
rm -rf "$OUT/aar-files"   # copy-dependencies never deletes old versions; start fresh next time
shopt -u nullglob

# ---- 2) inputs for aapt --------------------------------------------------------
lib_res=(-S "$WORK/splash-res")
pkgs=()
for d in "$AARS"/*/; do
  [ -d "$d"res ] && lib_res+=(-S "$d"res)
  # the AAR's classes use <its package>.R if its R.txt is non-empty
  if [ -s "$d"R.txt ] && [ -f "$d"AndroidManifest.xml ]; then
    pkg=$(tr '\n' ' ' < "$d"AndroidManifest.xml | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
for p in ${EXTRA_R_PACKAGES:-}; do pkgs+=("$p"); done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

rm -rf "$WORK" "$RSRC"
mkdir -p "$WORK/pass1" "$WORK/r-all" "$RSRC"
cp -r "$SRC_RES" "$WORK/res"          # app res; public.xml is (re)written below
# the splash package's refs.xml only aliases layout/launch_screen to itself, for the app to define
cp -r "$SPLASH/res" "$WORK/splash-res" && rm "$WORK/splash-res/values/refs.xml"

aapt_package() {  # common arguments; the app's res dir comes first (highest priority)
  "$AAPT" package -f --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK_RES" \
    -S "$WORK/res" ${lib_res[@]+"${lib_res[@]}"} ${assets[@]+"${assets[@]}"} "$@"
}

# pass 1 (no public.xml): which resources exist?
rm -f "$WORK/res/values/public.xml"
aapt_package -m -J "$WORK/pass1" --output-text-symbols "$WORK/pass1"
# <type> <name> <id> of every int in the shipped R.java files (decimal ids written as hex)
shipped_ids() {
  find "$BASE/src/main/java" -name R.java -exec awk '
    /class[ \t]+[a-z]+/ { match($0, /class[ \t]+[a-z]+/); split(substr($0, RSTART, RLENGTH), c, /[ \t]+/); type = c[2] }
    type != "styleable" && /int[ \t]+[A-Za-z0-9_]+[ \t]*=[ \t]*(0x[0-9a-fA-F]+|[0-9]+)/ {
      s = $0
      while (match(s, /int[ \t]+[A-Za-z0-9_]+[ \t]*=[ \t]*(0x[0-9a-fA-F]+|[0-9]+)/)) {
        decl = substr(s, RSTART, RLENGTH); s = substr(s, RSTART + RLENGTH)
        gsub(/[ \t]*=[ \t]*/, " ", decl); split(decl, d, /[ \t]+/)
        v = tolower(d[3]); if (v !~ /^0x/) v = sprintf("0x%08x", v)
        print type, d[2], v
      }
    }' {} + | sort -u
}
shipped_ids > "$WORK/shipped.txt"
# <type> <name> of every resource that src/main/res defines (values, files, @+id in layouts)
own_names() {
  ( cd "$SRC_RES"
    for f in */*; do d=${f%%/*}; n=${f#*/}; [ "${d%%-*}" = values ] || echo "${d%%-*} ${n%%.*}"; done
    { grep -rhoE '@\+id/[A-Za-z0-9_]+' . || true; } | sed 's#@+id/#id #'
    cat values*/*.xml | awk '{
      s = $0
      while (match(s, /<[a-z-]+[^>]*name="[^"]*"/)) {
        tag = substr(s, RSTART, RLENGTH); s = substr(s, RSTART + RLENGTH)
        t = substr(tag, 2); sub(/[ \t].*/, "", t); sub(/^string-array$|^integer-array$/, "array", t)
        if (t == "public" || t == "eat-comment") continue
        if (t == "item") { if (!match(tag, /type="[^"]*"/)) continue; t = substr(tag, RSTART + 6, RLENGTH - 7) }
        match(tag, /name="[^"]*"/); n = substr(tag, RSTART + 6, RLENGTH - 7); gsub(/\./, "_", n)
        if (t == "declare-styleable") continue
        print t, n
      }
    }' ) | sort -u
}
own_names > "$WORK/own.txt"
# public.xml: a hand-written one (if any), the shipped ids of resources that exist, and one
# pinned entry for every type not pinned yet, on a free type id != 0x01
{ [ -f "$PUBLIC_XML" ] && cat "$PUBLIC_XML" || printf '<resources>\n</resources>\n'; } | awk -v rtxt="$WORK/pass1/R.txt" -v shipped="$WORK/shipped.txt" -v own="$WORK/own.txt" '
    BEGIN {
      while ((getline line < rtxt) > 0) {
        split(line, f, " "); have[f[2] " " f[3]] = 1
        if (f[2] != "styleable" && !(f[2] in first)) { first[f[2]] = f[3]; types[++nt] = f[2] }
      }
      while ((getline line < own) > 0) { split(line, f, " "); mine[f[1] " " f[2]] = 1 }
      while ((getline line < shipped) > 0) {
        split(line, f, " ")
        if (!have[f[1] " " f[2]] || !mine[f[1] " " f[2]]) continue
        pins = pins sprintf("    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", f[1], f[2], f[3])
        # aapt 1 takes a public id only when a values file declares it, not an @+id alone
        if (f[1] == "id") pins = pins sprintf("    <item type=\"id\" name=\"%s\"/>\n", f[2])
      }
      used["01"] = 1
    }
    { text = text $0 "\n" }
    END {
      s = text pins
      while (match(s, /<public[^>]*>/)) {
        tag = substr(s, RSTART, RLENGTH); s = substr(s, RSTART + RLENGTH)
        if (match(tag, /type="[^"]*"/)) t = substr(tag, RSTART + 6, RLENGTH - 7); else continue
        if (match(tag, /id="0x7f[0-9a-fA-F][0-9a-fA-F]/)) { pinned[t] = 1; used[tolower(substr(tag, RSTART + 8, 2))] = 1 }
      }
      anchors = ""; next_id = 2
      for (i = 1; i <= nt; i++) {
        t = types[i]
        if (t in pinned) continue
        while (sprintf("%02x", next_id) in used) next_id++
        used[sprintf("%02x", next_id)] = 1
        anchors = anchors sprintf("    <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/> <!-- generated -->\n", t, first[t], next_id)
        # aapt 1 takes a public id only when a values file declares it, not an @+id alone
        if (t == "id") anchors = anchors sprintf("    <item type=\"id\" name=\"%s\"/>\n", first[t])
      }
      sub(/<\/resources>/, pins anchors "</resources>", text)
      printf "%s", text
    }' > "$WORK/res/values/public.xml"

# pass 2: the real thing
aapt_package -m -J "$WORK/r-all" --output-text-symbols "$WORK" --extra-packages "$extra" -F "$OUT/app.ap_"

# ---- 3) shipped R.java files: check their ids, don't generate duplicates ---------
awk -v rtxt="$WORK/R.txt" -v own="$WORK/own.txt" '
  BEGIN { while ((getline line < rtxt) > 0) { split(line, f, " "); if (f[1] == "int") id[f[2] " " f[3]] = tolower(f[4]) }
          while ((getline line < own) > 0) { split(line, f, " "); mine[f[1] " " f[2]] = 1 } }
  (($1 " " $2) in mine) && id[$1 " " $2] != $3 { printf "aapt: R.%s.%s = %s but the resource table has %s\n", $1, $2, $3, id[$1 " " $2]; bad = 1 }
  END { exit bad }' "$WORK/shipped.txt" || { echo "aapt: shipped R.java ids do not match the resource table" >&2; exit 1; }

( cd "$WORK/r-all" && find . -name R.java ) | while read -r r; do
  r=${r#./}
  if [ -f "$BASE/src/main/java/$r" ]; then
    echo "aapt: not compiling generated $r (src/main/java ships its own)"
  else
    # drop aapt's (huge) javadoc comments: 36 MB -> a few MB of R.java, javac ~3x faster
    mkdir -p "$RSRC/$(dirname "$r")"
    awk '/^[ \t]*\/\*/ { c = 1 } !c { print } c && /\*\// { c = 0 }' "$WORK/r-all/$r" > "$RSRC/$r"
  fi
done
mkdir -p "$RSRC/org/devio/rn/splashscreen"
cp "$SPLASH/java/org/devio/rn/splashscreen/SplashScreen.java" "$RSRC/org/devio/rn/splashscreen/"
echo "aapt: wrote $OUT/app.ap_ and $(find "$RSRC" -name R.java | wc -l) R.java files"
