-- Stand-in for the app's backend, used only with the tests: the first data of its in-memory H2
-- database (Stub_Server runs it after schema.sql).

-- the start-up sync (0x400); the values are the app's own defaults (Jalderex_Service_Provider_Lib)
insert into config (name, val) values
    ('auth_with_sms', '1'),
    ('project_title', 'Sampleco'),
    ('project_website', 'Sampleco.example'),
    ('project_website_url', 'http://www.sampleco.example'),
    ('project_phone', '0900-0000000'),
    ('slideshow_title', 'SAMPLECO'),
    ('telegram_channel', 'sampleco'),
    ('instagram_page', 'sampleco'),
    ('bg_color', '#ffffff'),
    ('menu_h_bg_color', '#dddddd'),
    ('menu_v_bg_color', '#ffffff'),
    ('menu_h_position', '2'),
    ('menu_v_position', '1'),
    ('notification', '1');

-- two signed-up users: id 1 a worker, id 2 a customer
insert into users (user_key, group_id, cellphone) values
    ('worker-key-1', 2, '09120000001'),
    ('customer-key-2', 3, '09120000002');

-- [H] news and the library (0x418-0x41B, 0x430)

-- the top of the news (1) with two sub-categories
insert into news_categories (parent_id, title) values
    (null, 'اخبار'),
    (1, 'ورزشی'),
    (1, 'فناوری');

-- six news items at the top (two pages of the list), one in the sports category
insert into news_items (category_id, title, intro, body, create_time) values
    (1, 'افتتاح کتابخانه‌ی تازه‌ی شهر', 'کتابخانه‌ی مرکزی امروز گشایش یافت.', 'کتابخانه‌ی مرکزی با ده هزار جلد کتاب و سالن مطالعه امروز گشایش یافت.', '2024/05/01 09:00'),
    (1, 'ساعت کاری تازه‌ی دفاتر', 'دفاتر از هفته‌ی آینده زودتر باز می‌شوند.', 'دفاتر خدمات از شنبه‌ی آینده ساعت هفت صبح باز می‌شوند.', '2024/05/02 10:00'),
    (1, 'جشنواره‌ی غذای محلی', 'جشنواره‌ی غذا در پارک شهر برگزار می‌شود.', 'جشنواره‌ی غذای محلی سه روز در پارک شهر برپاست.', '2024/05/03 11:00'),
    (1, 'بازگشایی خط تازه‌ی اتوبوس', 'خط تازه‌ی اتوبوس راه افتاد.', 'خط تازه‌ی اتوبوس میدان اصلی را به ایستگاه قطار می‌رساند.', '2024/05/04 12:00'),
    (1, 'نمایشگاه عکس در فرهنگسرا', 'نمایشگاه عکس تا پایان ماه باز است.', 'صد عکس از عکاسان جوان در فرهنگسرا به نمایش درآمده است.', '2024/05/05 13:00'),
    (1, 'آغاز ثبت‌نام کلاس‌های تابستانی', 'ثبت‌نام کلاس‌های تابستانی آغاز شد.', 'ثبت‌نام کلاس‌های هنر و ورزش تا پانزدهم خرداد ادامه دارد.', '2024/05/06 14:00'),
    (2, 'قهرمانی تیم شهر در مسابقات استانی', 'تیم شهر قهرمان شد.', 'تیم شهر در دیدار پایانی با دو گل پیروز شد.', '2024/05/07 15:00');

-- comments on the newest item (6): four approved, the last one still waiting for approval
insert into news_comments (news_id, user_id, user_name, message, create_time, is_approved) values
    (6, null, 'مریم', 'چه خبر خوبی!', '2024/05/06 15:00', '1'),
    (6, null, 'علی', 'کلاس‌ها برای بزرگسالان هم هست؟', '2024/05/06 16:00', '1'),
    (6, null, 'سارا', 'ممنون از اطلاع‌رسانی', '2024/05/06 17:00', '1'),
    (6, null, 'رضا', 'ثبت‌نام کردم', '2024/05/06 18:00', '1'),
    (6, 2, 'کاربر 2', 'هنوز تایید نشده', '2024/05/06 19:00', '');

-- the top of the library (1) with two sub-categories
insert into library_categories (parent_id, title) values
    (null, 'کتابخانه'),
    (1, 'مجلات علمی'),
    (1, 'مجلات تاریخی');

-- four magazines at the top (two pages of the list), one in the science category
insert into magazines (category_id, description) values
    (1, 'ماهنامه‌ی شهر، شماره‌ی ۱'),
    (1, 'ماهنامه‌ی شهر، شماره‌ی ۲'),
    (1, 'ماهنامه‌ی شهر، شماره‌ی ۳'),
    (1, 'ماهنامه‌ی شهر، شماره‌ی ۴'),
    (2, 'دانش امروز، شماره‌ی ۱');
